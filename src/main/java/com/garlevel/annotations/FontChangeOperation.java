/*
 * Operation pairing a target annotation with a font and with underline and strikeout values held
 * as ints.
 */
package com.garlevel.annotations;

import java.awt.Font;

class FontChangeOperation extends Operations
{
     public Font m_Font;
     public int m_iUnderlined;
     public int m_iStruckout;
   
     public void setParameters(BaseAnnotations AnnotationObject)
     {
      this.m_Annotations = AnnotationObject;
      }
   
     /**
      * Leaves m_iUnderlined and m_iStruckout unchanged, since only the three-argument overload
      * sets them.
      */
     public void setFontParameters(Font font)
     {
      m_Font = font;
      }
   
     public void setFontParameters(Font font, int Underlined, int Struckout)
     {
      m_Font = font;
      m_iUnderlined = Underlined;
      m_iStruckout = Struckout;
      }
}
