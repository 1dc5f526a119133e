/*
 * Opens what the user taps in a list, either a resource page or a schema. The two constructors fix
 * kind together with the types kept in target and items, so the casts in onItemClick always match
 * what was stored. The PageOpener and List pair gets kind 0, and the ActivityListaSchemi and
 * SchemaType array pair gets kind 1.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import app.menu.SchemaType;
import app.util.PageOpener;
import it.Bratatix.raspcontroller.activity.ActivityListaRisorse;
import it.Bratatix.raspcontroller.activity.ActivityListaSchemi;
import it.Bratatix.raspcontroller.activity.ActivitySchemi;

import java.util.List;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final Object target;
    public final Object items;
    // 0 opens a resource page, 1 opens a schema
    public final int kind;

    public ItemClickListener(PageOpener pageOpener, List list) {
        this.kind = 0;
        this.target = pageOpener;
        this.items = list;
    }

    public ItemClickListener(ActivityListaSchemi activityListaSchemi, SchemaType[] schemaTypeArray) {
        this.kind = 1;
        this.target = activityListaSchemi;
        this.items = schemaTypeArray;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Any kind other than 0, which here can only be 1, goes to openSchema.
        switch (this.kind) {
            case 0: {
                ItemClickListener.openResource((PageOpener)this.target, (List)this.items, adapterView, view, position, id);
                return;
            }
        }
        ItemClickListener.openSchema((ActivityListaSchemi)this.target, (SchemaType[])this.items, adapterView, view, position, id);
    }

    public static final void openSchema(ActivityListaSchemi activityListaSchemi, SchemaType[] schemaTypeArray, AdapterView adapterView, View view, int position, long id) {
        // position is the clicked row and must index into the array, or this throws
        // ArrayIndexOutOfBoundsException.
        ActivitySchemi.Companion.launch(activityListaSchemi, schemaTypeArray[position]);
    }

    public static final void openResource(PageOpener pageOpener, List list, AdapterView adapterView, View view, int position, long id) {
        // The element at position is cast to ResourceItem, and its URL is handed to the
        // PageOpener. A position outside the list makes list.get throw IndexOutOfBoundsException.
        pageOpener.openUrl(((ActivityListaRisorse.ResourceItem)list.get(position)).getUrl());
    }
}
