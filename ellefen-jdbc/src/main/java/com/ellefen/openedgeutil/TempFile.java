package com.ellefen.openedgeutil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/**
 * This class encapsulates the creation, access and deletion of temporary files.
 * <p>
 * <b>Note</b>  It is the caller's responsibility to access and release a TempFile object
 * in exactly the same way as a database connection. That is, as soon as you're done with
 * the temp file, call <b>release()</b>.
 */
public final class TempFile 
{
  private static String footprint = "$Revision: #2 $";

  private File           file;
  private RandomAccessFile raf;

  /**
   * Returns a temporary file for the given prefix. With privileged access the file is
   * created in the directory named by the system property <b>java.io.tmpdir</b>;
   * otherwise the first unused name formed from the prefix and a counter is returned.
   *
   * @param prefix - The prefix of the temp file name to be created.
   * @return the temp File.
   */
  public static File createTempFile(String prefix) throws IOException {
    try {

      // Without privileged access, the indexed name is only chosen, not created. Two callers
      // racing may pick the same name.
      if (EnvironmentUtil.usePrivilegedAccess())
      {
        return createPrivilegedTempFile(prefix);
      }
      else
      {
        return createIndexedTempFile(prefix);
      }  
    } catch (NullPointerException npe) {
      throw new IOException();
    }
  }

  private static File createPrivilegedTempFile(final String tempPrefix) throws IOException
  {
    try
    {
      return (File) AccessController.doPrivileged(
        new PrivilegedExceptionAction() {
            public Object run() throws IOException {

              File tempDir = new File( System.getProperty("java.io.tmpdir" ) );
              // If the temp directory is missing, it is created. When creation fails, error 1047
              // is raised and it surfaces as an IOException.
              if ( !tempDir.exists() && !tempDir.mkdirs() )
              {
                throw new OpenEdgeException(1047).toIOException();
              }
              File theFile = File.createTempFile(tempPrefix,null,null);        
              // The file is also removed at JVM exit in case release is never called.
              theFile.deleteOnExit();
              return theFile;
            }
        });
    }catch (PrivilegedActionException pe)
    {
      // The action throws only IOException, so this cast holds.
      throw (IOException) pe.getException();
    }
  }

  private static File createIndexedTempFile(String tempPrefix) throws IOException
  {
    File theFile = null;
    int i = 0;
    do
    {
      // Names are tried as prefix0, prefix1, and so on until one does not exist, relative to the
      // working directory.
      String filename = tempPrefix + Integer.toString(i++);
      theFile = new File(filename);
    } while (theFile.exists());
    return theFile;
  }

  /**
   * Opens a temporary file for read/write access.
   *
   * @exception OpenEdgeException if the file could not be opened.
   */
  public void open(String prefix) throws OpenEdgeException {
    try {
      file = createTempFile(prefix);
      try
      {
        raf = (RandomAccessFile) AccessController.doPrivileged(
          new PrivilegedExceptionAction() {
            public Object run() throws IOException {
              return new RandomAccessFile(file, "rw");
            }
        });
      }catch (PrivilegedActionException pe)
      {
        throw (IOException) pe.getException();
      }
    } catch (IOException e) {
      throw new OpenEdgeException(1012,e.getMessage());    
    }
  }  

  /**
   * Closes the file, and also deletes the file.
   * <p>
   * <b>Note</b> because the file is deleted, there is no way to recover the file contents.
   */
  public void release() throws IOException {
    try {
      raf.close();
      raf = null;
      AccessController.doPrivileged(
        new PrivilegedAction() {
          public Object run() {
            file.delete();
            return null;
          }
      });
      file = null;

    } catch (IOException e) {
    }

  }

  /**
   * Reads the specified number of bytes at the specified offset
   *
   * @param offset - The position in the file to read from.
   * @param buf - The buffer in which to put the bytes read.
   */
  public void readAt(long offset, byte[] buf) throws OpenEdgeException {
    try {
      raf.seek(offset);
      // A single read may fill only part of buf, and the count is not checked.
      raf.read(buf);
    } catch (IOException e) {
      throw new OpenEdgeException(1014, e.getMessage());
    }
  }   

  /**
   * Writes the specified number of bytes at the specified offset.
   *
   * @param offset - The position in the file to write the record.
   * @param buf - The buffer to write out.
   * @exception OpenEdgeException if the write failed.
   */
  public void writeAt(long offset, byte[] buf) throws OpenEdgeException {
    try {
      raf.seek(offset);
      raf.write(buf);
    } catch (IOException e) {
      throw new OpenEdgeException(1013, e.getMessage());
    }

  }

  /**
   * Truncates the size of the file to the specified value.
   * Use this method to free disk space, once a file of a given size is no longer needed.
   * 
   * @param newSize - The new file size.
   * @exception OpenEdgeException if the truncation/resize fails.
   */
  public void truncate(long newSize) throws OpenEdgeException {
    try {
      raf.setLength(newSize);
    } catch (IOException e) {
      throw new OpenEdgeException(1015, e.getMessage());
    }
  }  

  /**
   * TempFile instances whose release() method was not called
   * get deleted here.
   */
  protected void finalize() throws Throwable {
    release();
  }
}
