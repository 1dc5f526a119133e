package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.ui.CustomToast;
import clicklistener.NewFolderDialogBuilder;
import it.Bratatix.raspcontroller.activity.FragmentFiles;

/**
 * kind picks the action: 0 toggles the FAB menu, 1 creates a folder, 2 creates a file, 3 picks
 * files, and any other value picks a directory tree.
 */
public final class FilesClickListener
  implements View.OnClickListener
{
  public final int kind;
  public final FragmentFiles fragment;
  
  public FilesClickListener(FragmentFiles paramFragmentFiles, int paramInt)
  {
    kind = paramInt;
    fragment = paramFragmentFiles;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    switch (kind)
    {
    case 0: 
      fragment.toggleFabMenu();
      return;
    case 1: 
    {
      String currentPath = fragment.currentPath;
      // With no current path, nothing is created and no dialog opens.
      if (currentPath != null) {
        Context context = fragment.requireContext();
        NewFolderCallback callback = new NewFolderCallback(fragment, currentPath);
        // The same dialog builder serves both folders and files. Its third argument is 0 for a
        // folder and 1 for a file.
        new NewFolderDialogBuilder(context, callback, 0).create().show();
      }
      return;
    }
    case 2: 
    {
      String currentPath = fragment.currentPath;
      if (currentPath != null) {
        Context context = fragment.requireContext();
        NewFileCallback callback = new NewFileCallback(fragment, currentPath);
        new NewFolderDialogBuilder(context, callback, 1).create().show();
      }
      return;
    }
    case 3: 
    {
      Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
      intent.addCategory("android.intent.category.OPENABLE");
      // The picker allows several files in one pick. The result returns under request code 2.
      intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
      intent.setType("*/*");
      // read, write and persistable URI permissions
      intent.addFlags(67);
      try {
        fragment.startActivityForResult(intent, 2);
      } catch (ActivityNotFoundException e) {
        CustomToast.makeText(fragment.requireContext(), "File management activity not found", 1).show();
      }
      // The FAB menu collapses even when no picker could be started.
      fragment.collapseFabMenu();
      return;
    }
    default: 
    {
      Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
      // read, write and persistable URI permissions
      intent.addFlags(67);
      try {
        // Request code 3 separates the tree result from the file result.
        fragment.startActivityForResult(intent, 3);
      } catch (ActivityNotFoundException e) {
        CustomToast.makeText(fragment.requireContext(), "File management activity not found", 1).show();
      }
      fragment.collapseFabMenu();
      return;
    }
    }
  }
}
