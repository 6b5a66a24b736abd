/*
 * Declares one callback that tells an implementer to turn undo on or off.
 */
package com.garlevel.annotations;

public interface AnnotationState
{
   public void setUndoEnabled(boolean flag);
}
