/*
 * Operation that records only its target annotation, in inherited m_Annotations.
 */
package com.garlevel.annotations;

class DeleteOperation extends Operations
{
   public void setParameters(BaseAnnotations AnnotationObject)
   {
      this.m_Annotations = AnnotationObject;
   }
}
