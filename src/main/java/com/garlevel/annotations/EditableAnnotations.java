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
   /** Moves by a delta within the document bounds; the default implementation returns it unchanged.
    */
   public BaseAnnotations moveAnnotation(BaseAnnotations AnnotationObject, int iDiffX, int iDiffY,
   int orig_x1, int orig_x2, int orig_y1, int orig_y2, int iDocWidth, int iDocHeight)
   {
      return AnnotationObject;
   }

   /** Resizes by dragging a handle (1-8) within the document bounds; the default implementation returns it unchanged.
    */
   public BaseAnnotations resizeAnnotation(BaseAnnotations AnnotationObject, int iDiffX, int iDiffY,
   int orig_x1, int orig_x2, int orig_y1, int orig_y2, int iSelectedHandle, int iDocWidth, int iDocHeight)
   {
      return AnnotationObject;
   }

   public static java.awt.Rectangle convertToRectangle(int iXStart, int iYStart, int iXEnd, int iYEnd)
   {
      return BaseAnnotations.convertToRectangle(iXStart, iYStart, iXEnd, iYEnd);
   }
}
