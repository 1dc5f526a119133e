package app.listeners;

import filemanager.FileComparator;
import filemanager.FileItem;
import filemanager.FileListManager;

import java.util.List;

public final class ListUtilsKt
{
  /**
   * No filtering is done here. This returns the files sorted by a comparator built from the
   * manager and paramInt.
   */
  public static List<FileItem> filterList(FileListManager paramFileListManager, int paramInt, List<FileItem> paramList)
  {
    return paramFileListManager.sortFiles(paramList, new FileComparator(paramFileListManager, paramInt));
  }
}
