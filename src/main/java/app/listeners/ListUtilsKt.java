package app.listeners;

import filemanager.FileComparator;
import filemanager.FileItem;
import filemanager.FileListManager;

import java.util.List;

public final class ListUtilsKt
{
  /**
   * Returns the files sorted by a comparator built from the manager and sortCode.
   */
  public static List<FileItem> sortList(FileListManager manager, int sortCode, List<FileItem> files)
  {
    return manager.sortFiles(files, new FileComparator(manager, sortCode));
  }
}
