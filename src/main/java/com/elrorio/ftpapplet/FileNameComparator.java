/*
 * Compares two Files with File.compareTo or two Strings with String.compareTo. Any mixed or other
 * pair returns 0, so the elements count as equal.
 */
package com.elrorio.ftpapplet;

import java.io.File;
import java.util.Comparator;

class FileNameComparator implements Comparator
{
  FileNameComparator(DirectoryChooser dlg)
  {
    m_dlg = dlg;
  }

  public int compare(Object first, Object second)
  {
          boolean f = AppletSession.flowFlag;
		
          // With flowFlag false, a File pair is tried first, then a String pair. For example, a
          // File against a String fails both checks and returns 0.
          int one = first instanceof File ? 1 : 0;
          if(!f) {
        	  if(one != 0) {
        		  one = second instanceof File ? 1 : 0;
        		  if(!f) {
        			  if(one != 0) return ((File)first).compareTo((File)second);
        			  one = first instanceof String ? 1 : 0;
        		  }
        	  } else {
        		  one = first instanceof String ? 1 : 0;
        	  }
          }
          if(!f) {
        	  if(one != 0) {
        		  one = second instanceof String ? 1 : 0;
        		  if(one != 0) return ((String)first).compareTo((String)second);
        	  }
        	  one = 0;
          }
          
          return one;
  }

  final DirectoryChooser m_dlg;
}
