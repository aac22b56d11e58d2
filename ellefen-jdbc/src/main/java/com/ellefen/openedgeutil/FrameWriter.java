package com.ellefen.openedgeutil;

/**
 * Position control of the frame a request is written into: reset starts a new frame, and
 * getPosition/setPosition let the protocol code go back and patch a field (the body length in
 * the header) before the frame is sent.
 */
public interface FrameWriter {
  /**
   * Interface fields are implicitly public, static and final, so every implementing class shares
   * this one constant.
   */
  public static String footprint = "$Revision: #1 $";

  /**
   * Discards the current frame; the next byte written is byte 0 of a new frame.
   */
  public void reset();

  /**
   * Returns the offset in the frame where the next byte is written.
   */
  public int getPosition();

  /**
   * Moves the write offset inside the bytes written so far; the frame keeps its length.
   */
  public void setPosition(int position) throws OpenEdgeException;
}
