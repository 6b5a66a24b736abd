package com.garlevel.annotations;

/** Abstract base for moving and resizing annotation objects.
 */

public abstract class EditableAnnotations
{
     /** Moves an annotation object; the default implementation returns it unchanged.
      */
     public BaseAnnotations moveAnnotation(BaseAnnotations AnnotationObject, int iDelta_X, int iDelta_Y,
   int startX, int startY, int endX, int endY)
   {
      // Subclasses override this to apply the deltas; the base version does nothing.
      return AnnotationObject;
   }
   
   
        /** Resizes an annotation object; the default implementation returns it unchanged.
         */   
   public BaseAnnotations resizeAnnotation(BaseAnnotations AnnotationObject, int iNewHeight,
   int iNewWidth, int iNewAscent, int iAnnotationWidth, int ixPos, int iyPos, int iAscent)   
   {
      // Subclasses override this to apply the new size; the base version does nothing.
      return AnnotationObject;
   }
}
