/*
 * Single shared Comparator for File objects; each comparison returns pf2.a(file, file1) unchanged,
 * so any ordering comes from that call.
 */
package dalteza;

import java.io.File;
import java.util.Comparator;

public final class FileComparator implements Comparator<File> {
   public static final FileComparator INSTANCE = new FileComparator();

   public static Comparator getFileComparator() {
      return INSTANCE;
   }

   @Override
   public int compare(File file, File file1) {
      return pf2.a(file, file1);
   }
}
