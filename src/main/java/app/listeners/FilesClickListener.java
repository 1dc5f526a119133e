package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.ui.ToastFactory;
import clicklistener.NewFolderDialogBuilder;
import it.Bratatix.raspcontroller.activity.FragmentFiles;

/**
 * kind picks the action: 0 pastes the clipboard, 1 creates a file, 2 creates a folder, 3 picks
 * files, and any other value picks a directory tree.
 */
public final class FilesClickListener
  implements View.OnClickListener
{
  public final int kind;
  public final FragmentFiles fragment;
  
  public FilesClickListener(FragmentFiles fragmentFiles, int kind)
  {
    this.kind = kind;
    fragment = fragmentFiles;
  }
  
  @Override
  public final void onClick(View view)
  {
    switch (kind)
    {
    case 0: 
      fragment.pasteClipboardFiles();
      return;
    case 1: 
    {
      String currentPath = fragment.getCurrentPath();
      // With no current path, nothing is created and no dialog opens.
      if (currentPath != null) {
        Context context = fragment.requireContext();
        NewFileAction callback = new NewFileAction(fragment, currentPath);
        // The same dialog builder serves both files and folders. Its third argument is 0 for a
        // file and 1 for a folder.
        new NewFolderDialogBuilder(context, callback, 0).createDialog().show();
      }
      return;
    }
    case 2: 
    {
      String currentPath = fragment.getCurrentPath();
      if (currentPath != null) {
        Context context = fragment.requireContext();
        NewFolderAction callback = new NewFolderAction(fragment, currentPath);
        new NewFolderDialogBuilder(context, callback, 1).createDialog().show();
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
        ToastFactory.makeText(fragment.requireContext(), "File management activity not found", 1).show();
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
        ToastFactory.makeText(fragment.requireContext(), "File management activity not found", 1).show();
      }
      fragment.collapseFabMenu();
      return;
    }
    }
  }
}
