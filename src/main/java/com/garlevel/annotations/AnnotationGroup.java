/*
 * Holds one named group of annotations: a rights string, a name and index, one counter per
 * annotation kind, and a Vector of BaseAnnotations. clone yields a deep copy whose vector holds
 * fresh clones of every annotation, so edits to the copy leave the original's annotations
 * untouched. noOfAnnotationsInGroup and getTotalStamps read only the counters, which are kept
 * apart from the vector; nothing here recomputes them from its contents.
 */
package com.garlevel.annotations;

import java.util.Vector;

public class AnnotationGroup implements Cloneable
{
   
   public String m_sLogin_User_Rights= "VM";
   public String m_sAnnotation_Group_Name = "Default";
   public String m_sAnnotation_Group_Index = "0";
   public int m_iNo_Of_Lines;
   public int m_iNo_Of_Rectangles;
   public int m_iNo_Of_Ellipses;
   public int m_iNo_Of_HighLights;
   public int m_iNo_Of_WipeOuts;
   public int m_iNo_Of_Freetexts;
   public int m_iNo_Of_StickyNotes;
   public int m_iNo_Of_TextStamps;
   public int m_iNo_Of_Notes;
   public int m_iNo_Of_Freehands;
   public int m_iNo_Of_ImageStamps;  
   public int m_iNo_Of_Hyperlinks;
   /**
    * Elements must be BaseAnnotations, because clone casts each one and would throw
    * ClassCastException otherwise.
    */
   public Vector m_Annotation_Group_Vector= new Vector();   
   
   public Object clone()
   {
      AnnotationGroup AnnotationGroup1 = null;
      try
      {
         AnnotationGroup1=(AnnotationGroup)super.clone();
      }
      catch (CloneNotSupportedException e)
      {     // cannot happen, because we already are cloneable
            System.out.println("AnnotationGroup object could not be cloned");
      }
      AnnotationGroup1.m_sLogin_User_Rights = m_sLogin_User_Rights;
      AnnotationGroup1.m_sAnnotation_Group_Name = m_sAnnotation_Group_Name;
      AnnotationGroup1.m_sAnnotation_Group_Index = m_sAnnotation_Group_Index;
      AnnotationGroup1.m_iNo_Of_Lines = m_iNo_Of_Lines;
      AnnotationGroup1.m_iNo_Of_Rectangles = m_iNo_Of_Rectangles;
      AnnotationGroup1.m_iNo_Of_Ellipses = m_iNo_Of_Ellipses;
      AnnotationGroup1.m_iNo_Of_HighLights = m_iNo_Of_HighLights;
      AnnotationGroup1.m_iNo_Of_WipeOuts = m_iNo_Of_WipeOuts;
      AnnotationGroup1.m_iNo_Of_Freetexts = m_iNo_Of_Freetexts;
      AnnotationGroup1.m_iNo_Of_StickyNotes = m_iNo_Of_StickyNotes;
      AnnotationGroup1.m_iNo_Of_TextStamps = m_iNo_Of_TextStamps;
      AnnotationGroup1.m_iNo_Of_Notes = m_iNo_Of_Notes;
      AnnotationGroup1.m_iNo_Of_Freehands = m_iNo_Of_Freehands;
      AnnotationGroup1.m_iNo_Of_ImageStamps = m_iNo_Of_ImageStamps;
      AnnotationGroup1.m_iNo_Of_Hyperlinks = m_iNo_Of_Hyperlinks;
      // Vector.clone copies only the element references, so the loop below replaces each slot with
      // a clone of its annotation; without it both groups would share the same annotation objects.
      AnnotationGroup1.m_Annotation_Group_Vector = (Vector) m_Annotation_Group_Vector.clone();
      for(int i = 0 ; i<AnnotationGroup1.m_Annotation_Group_Vector.size(); i++)
      {
         BaseAnnotations AnnotationObj = (BaseAnnotations) AnnotationGroup1.m_Annotation_Group_Vector.elementAt(i);
         AnnotationGroup1.m_Annotation_Group_Vector.setElementAt(AnnotationObj.clone(), i);
      }   
      return AnnotationGroup1;
   }
   
   public int noOfAnnotationsInGroup()
   {
      // Sums all twelve per-kind counters, so 2 lines, 1 ellipse and 3 text stamps give 6 whatever
      // the vector holds.
      return m_iNo_Of_Ellipses + m_iNo_Of_Freetexts + m_iNo_Of_HighLights + m_iNo_Of_Lines + m_iNo_Of_Rectangles + m_iNo_Of_StickyNotes + m_iNo_Of_TextStamps + m_iNo_Of_WipeOuts + m_iNo_Of_ImageStamps + m_iNo_Of_Notes+m_iNo_Of_Freehands+m_iNo_Of_Hyperlinks;
   }
   
   public int getTotalStamps()
   {
	   // Counts only text and image stamps, so 3 text plus 2 image stamps give 5.
	   return m_iNo_Of_TextStamps + m_iNo_Of_ImageStamps;
   }
}
