/*
 * Operation pairing a target annotation, stored in the inherited m_Annotations, with new draw and
 * fill colours.
 */
package com.garlevel.annotations;

class ColorChangeOperation extends Operations
{
   public int m_iFillColor;
   public int m_iDrawColor;
   
   public void setParameters(BaseAnnotations AnnotationObject)
   {
      this.m_Annotations = AnnotationObject;
   }
   
   public void setColorParameters(int drawColor, int fillColor)
   {
      m_iFillColor = fillColor;
      m_iDrawColor = drawColor;
   }
}
