/*
 * Opens four files under one directory as ParcelFileDescriptors and passes each descriptor to an
 * extension object by calling its SetParameter(String, FileDescriptor) method through reflection.
 * The fileName, prefixKey and fileDescriptors arrays are indexed together, so slot i always
 * belongs to file i and to key i. The download file is listed twice, so it gets one descriptor for
 * reading and one for writing. The descriptors stay in the shared array after SetupFiles, where
 * CloseFiles closes them and DeleteFiles closes them and removes the files by path.
 */
package com.pv.extensions;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;

public class PVPdlFileDescriptors
{
  /**
   * Each fileName entry starts with "/", so a path is Directory plus name, e.g.
   * "/sdcard/config_file".
   */
  private String Directory = "/sdcard";
  private ParcelFileDescriptor[] fileDescriptors;
  private final static String TAG = "Setup FD";
  private final static String fileName[]  = {"/config_file", "/download_file", "/download_file", "/meta_file" };
  /**
   * The key sent for file i is prefixKey[i] plus "Descriptor", e.g. "ReadFileDescriptor" for index
   * 1.
   */
  private final static String prefixKey[] = {"Config", "ReadFile", "WriteFile", "MetaFile"};

  public PVPdlFileDescriptors()
  { 
    init(); 
  }

  public PVPdlFileDescriptors(String dir)
  {
    // A null or empty dir keeps the "/sdcard" default.
    if(dir != null && !dir.equals(""))
      Directory = dir;
    init();
  }

  private void init()
  {
     Log.d( TAG, "Directory is " + Directory);
     // There is one slot per fileName entry, and null marks a slot that the close loops skip.
     fileDescriptors = new ParcelFileDescriptor[] { null, null, null, null };
  }

  public boolean SetupFiles(boolean secureStop, String extnClass, Object extn)
  {
     Log.d(TAG, "Playback Mode is PDL");

     // Returns false before any file is opened when the class name or the extension object is
     // missing.
     if(extnClass == null || extnClass.equals("") || extn == null)
     {
       Log.e( TAG, "Error: SetParam Extn is empty");
       return false;
     }

     Class drm_class = null;
     try
     {
       drm_class = Class.forName(extnClass);
     }
     catch(ClassNotFoundException e)
     {
       Log.e( TAG, "Error: Exception ClassNotFound " + e);
       return false;
     }

     // These arrays are reused on every pass and always describe the signature
     // SetParameter(String, FileDescriptor).
     Class[] parameterTypes = new Class[2];
     Object[] parameterValue = new Object[2];

     for(int i = 0; i < fileName.length; i++)
     {
       String filePath = Directory + fileName[i];
       File tempFile = new File(filePath);
       Log.d(TAG, "File Path " + filePath);

       // Each case below replaces this value, so MODE_CREATE alone is only the fallback.
       int flags = ParcelFileDescriptor.MODE_CREATE;

       switch(i)
       {
          case 0: // Config File (RW)
          {
            flags = ParcelFileDescriptor.MODE_READ_ONLY |
                    ParcelFileDescriptor.MODE_WRITE_ONLY |
                    ParcelFileDescriptor.MODE_CREATE;
            Log.d(TAG, "ConfigFile");
          }
          break;

          case 1: // DownloadFile (R) 
          {
            flags = ParcelFileDescriptor.MODE_READ_ONLY |
                    ParcelFileDescriptor.MODE_CREATE;
            Log.d(TAG, "DownloadFile - ForReading");
          }
          break;

          case 2: // DownloadFile (W)
          {
            // With secureStop the write descriptor has no MODE_APPEND; without it, writes go to
            // the end of the file.
            if(secureStop)
            {
              flags = ParcelFileDescriptor.MODE_READ_ONLY |
                      ParcelFileDescriptor.MODE_WRITE_ONLY |
                      ParcelFileDescriptor.MODE_CREATE;
              Log.d(TAG, "DownloadFile - ForWriting - SS");
            }
            else
            {
              flags = ParcelFileDescriptor.MODE_READ_ONLY |
                      ParcelFileDescriptor.MODE_WRITE_ONLY |
                      ParcelFileDescriptor.MODE_CREATE |
                      ParcelFileDescriptor.MODE_APPEND;
              Log.d(TAG, "DownloadFile - ForWriting - Non-SS");
            }
          }
          break;

          case 3: // Metadata File
          {
            flags = ParcelFileDescriptor.MODE_READ_ONLY |
                    ParcelFileDescriptor.MODE_WRITE_ONLY |
                    ParcelFileDescriptor.MODE_CREATE;
            Log.d(TAG, "DownloadFile - ForMetaFile");
          }
          break;

          default:
          break;

       }

       try
       {
         // If opening fails the method returns false, but descriptors opened on earlier passes
         // stay in the array for CloseFiles or DeleteFiles.
         fileDescriptors[i] = ParcelFileDescriptor.open(tempFile, flags);
       }
       catch(FileNotFoundException e)
       {
         Log.e(TAG, "Error: File not found:" + filePath + e);
         return false;
       }

       if( fileDescriptors[i] == null )
       {
         Log.d( TAG, "ERROR: Cannot Open file " + filePath );
         return false;
       }
      
       FileDescriptor fd = fileDescriptors[i].getFileDescriptor();
       // An invalid descriptor is skipped without a call, and the loop goes on to the next file.
       if( fd.valid() )
       {
         String keyString = prefixKey[i]+"Descriptor";
         Log.d(TAG, "Key Name is " + keyString);
         parameterValue[0] = new String(keyString);
         parameterTypes[0] = String.class;
         parameterValue[1] = fd;
         parameterTypes[1] = FileDescriptor.class;

         try
         {
           // Call set param 
           Method method = drm_class.getMethod("SetParameter", parameterTypes);
           // A missing method or a failing call is only logged, so SetupFiles still returns true.
           method.invoke(extn, parameterValue);
           Log.d(TAG , "Set Param has been called");
         }
         catch(Exception e)
         {
           Log.e(TAG, "Error: Exception raised while setting parameters " + e);
         }
      
       }
     }// For each file

     return true;
  }

  public void CloseFiles()
  { 
    Log.d(TAG, "Closing File Descriptors");
    for(int i = 0; i < fileName.length; i++)
    {
      if(fileDescriptors[i] != null)
      {
        try
        {
          fileDescriptors[i].close();
        }
        catch (IOException e)
        {
          Log.e(TAG, "Error: Exception while closing file desc "+fileDescriptors[i]+e);
        }
        // Clearing the slot makes a later CloseFiles or DeleteFiles skip this descriptor.
        fileDescriptors[i] = null;
      }
    }
  }

  public void DeleteFiles()
  {
   Log.d(TAG, "Deleting file Descriptors");

   for(int i = 0; i < fileName.length; i++)
   {
     try
     {
       if( fileDescriptors[i] != null )
         fileDescriptors[i].close();
     }
     catch (IOException e)
     {
      Log.e(TAG, "ERROR: Exception while closing file desc "+fileDescriptors[i]+e);
     }

     // Deletion goes by path even if the file was never opened; because indices 1 and 2 share a
     // path, the second delete finds no file.
     File f = new File( Directory + fileName[i] );

     try
     {
       if( f != null )
         f.delete();
     }
     catch (SecurityException e)
     {
       Log.e(TAG, "Error: Exception while deleting file "+e);
     }

   }
  }
}
