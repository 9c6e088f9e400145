/*
 * Database rows that link an item, identified by itemType and itemId, to a LocalKeywords row by
 * keywordId. The static helpers turn keyword text into ids through LocalKeywords, then query,
 * delete or update pairs using where clauses built by concatenating the numeric values. None of
 * the delete or rename paths removes LocalKeywords rows; they change only these link rows.
 * showKeywordsEditDlg builds a dialog over getKeywords(type) and routes its delete and rename
 * actions to deleteKeyword and renameKeyword, then runs the caller's callback.
 */
package com.galnono.android.keywords;

import android.content.ContentValues;
import android.content.Context;

import com.galnono.android.AppPaths;
import com.galnono.android.dialog.ListDialog;
import com.galnono.android.dialog.InputDialog;
import com.galnono.android.dialog.ConfirmDialog;
import com.galnono.android.simpleorm.DbRecord;

import java.util.ArrayList;
import java.util.List;

import com.galnono.android.galnono.fvfile.R;
import app.files.ResourceHelper;
import app.files.Toast;
import app.files.DrawableUtils;

public class ItemKeywordPair extends DbRecord{
    public long itemId;
    public long keywordId;
    /**
     * Used as the sort key in getKeywords, newest first.
     */
    public int itemType;    //1 for clipboard, 2 for note item
    public long createTime;
    public static final int TYPE_CLIPBOARD_ITEM = 1;
    public static final int TYPE_NOTE_ITEM = 2;

    /**
     * LocalKeywords.addKeyword supplies the keyword row, and an existing pair is returned as is.
     * Calling this twice with the same arguments therefore leaves one row, and it keeps its first
     * createTime.
     */
    public static ItemKeywordPair addPair(int type, long itemId, String keyword){
        DbRecord localKeywords = LocalKeywords.addKeyword(keyword);
        ItemKeywordPair itemKeywordPair = pairExists(type, itemId, localKeywords.getId());
        if (itemKeywordPair == null) {
            itemKeywordPair = new ItemKeywordPair();
            itemKeywordPair.itemId = itemId;
            itemKeywordPair.keywordId = localKeywords.getId();
            itemKeywordPair.itemType = type;
            itemKeywordPair.createTime = System.currentTimeMillis();
            itemKeywordPair.save();
        }
        return itemKeywordPair;
    }

    public static void deleteItemKeyword(int type, long itemId, String keyword){
        // An empty keyword removes every keyword link of this item. An unknown keyword removes
        // nothing.
        if (DrawableUtils.isEmpty(keyword)) {
            batchDelete(ItemKeywordPair.class, "itemType=" + type + " AND itemId=" + itemId, null);
            return;
        }
        DbRecord item = LocalKeywords.getItem(keyword);
        if (item == null)
            return;
        long keywordId = item.getId();
        batchDelete(ItemKeywordPair.class, "itemType=" + type + " AND keywordId=" + keywordId + " AND itemId=" + itemId, null);
    }

    /**
     * Removes the keyword's links for all items of the given type. A keyword that is not stored is
     * ignored.
     */
    public static void deleteKeyword(int type, String keyword){
        DbRecord item = LocalKeywords.getItem(keyword);
        if (item == null)
            return;
        deleteKeywordById(type, item.getId());
    }

    public static void deleteKeywordById(int type, long keywordId){
        batchDelete(ItemKeywordPair.class, "itemType=" + type + " AND keywordId=" + keywordId, null);
    }

    /**
     * itemId 0 drops the itemId condition, so this returns the keywords used by any item of the
     * type.
     */
    public static List<LocalKeywords> getKeywords(int type){
        return getKeywords(type, 0);
    }

    /**
     * Returns the first matching row, or null when the query gives null or no rows.
     */
    public static ItemKeywordPair pairExists(int type, long itemId, long keywordId){
        List<ItemKeywordPair> res = query(ItemKeywordPair.class, false, "itemType=" + type + " AND keywordId=" + keywordId + " AND itemId=" + itemId, null, null, null, null, null, null);
        if (res == null || res.isEmpty())
            return null;
        return res.get(0);
    }

    /**
     * Pairs come newest first, and each keyword is looked up by id. A keyword is skipped if its
     * row is missing or if contains already finds it in the list, so the order follows each
     * keyword's most recent use.
     */
    public static List<LocalKeywords> getKeywords(int type, long itemId){
        List<ItemKeywordPair> pairs = query(ItemKeywordPair.class, false,
                "itemType=" + type + ( itemId == 0 ? "" : (" AND itemId=" + itemId)),
                null, null, null, "createTime desc", null, null);
        List<LocalKeywords> keywords = new ArrayList<>();
        if (pairs != null) {
            for (ItemKeywordPair pair : pairs) {
                LocalKeywords keyword = LocalKeywords.getItemById(pair.keywordId);
                if (keyword != null && !keywords.contains(keyword))
                    keywords.add(keyword);
            }
        }
        return keywords;
    }

    /**
     * Repoints every pair of this type from the old keyword id to the id of newKeyword, which
     * addKeyword creates or reuses. Renaming onto an existing keyword therefore merges the two. An
     * unknown old keyword does nothing.
     */
    public static void renameKeyword(int type, String oldKeyword, String newKeyword){
        DbRecord item = LocalKeywords.getItem(oldKeyword);
        if (item == null)
            return;

        DbRecord newItem = LocalKeywords.addKeyword(newKeyword);
        ContentValues values = new ContentValues();
        values.put("keywordId", newItem.getId());
        batchUpdate(ItemKeywordPair.class, values, "itemType=" + type + " AND keywordId=" + item.getId(), null);
    }

    /**
     * keywordStrings is filled in the same order as keywords. The list index that the dialog
     * passes to the delete and rename listeners therefore indexes straight into it.
     */
    public static void showKeywordsEditDlg(Context context, int type, Runnable finishedCB) {
        List<LocalKeywords> keywords = getKeywords(type);
        List<String> keywordStrings = new ArrayList<>();
        for (LocalKeywords keyword : keywords) {
            keywordStrings.add(keyword.keyword);
        }
        ListDialog editKeywordDlg = new ListDialog(context, ResourceHelper.getString(R.string.search_keywords), null);
        editKeywordDlg.setItems(null, keywordStrings);
        editKeywordDlg.setItemDeleteListener(0, (code, o) -> {
            ConfirmDialog confirmDialog = new ConfirmDialog(context, ResourceHelper.getString(R.string.delete_confirm), null);
            confirmDialog.setDefaultNegativeButton();
            // Both dialogs close before the delete runs, so the list never shows the removed
            // keyword. finishedCB lets the caller refresh.
            confirmDialog.setPositiveButton(R.string.action_delete, v -> {
                confirmDialog.dismiss();
                editKeywordDlg.dismiss();
                ItemKeywordPair.deleteKeyword(type, keywordStrings.get((Integer) o));
                if (finishedCB != null)
                    finishedCB.run();
            });
            confirmDialog.show();
        });
        editKeywordDlg.setItemRenameListener(0, (code, o) -> {
            InputDialog inputDialog = new InputDialog(context, ResourceHelper.getString(R.string.action_rename), null);
            inputDialog.setDefaultNegativeButton();
            inputDialog.setPositiveButton(R.string.action_rename, v -> {
                String newTitle = inputDialog.getInputText();
                // Empty input shows a toast and returns early, which leaves the input dialog open
                // for another try.
                if (DrawableUtils.isEmpty(newTitle)) {
                    Toast.show(R.string.can_not_be_null, 1);
                    return;
                }
                // Rejects a name already shown in this list. The check covers only keywords of
                // this type, so renaming onto another type's keyword goes on to renameKeyword.
                if (keywordStrings.contains(newTitle)) {
                    Toast.show(ResourceHelper.getString(R.string.search_keywords) + ": \"" + newTitle + "\"" + AppPaths.spaceText + ResourceHelper.getString(R.string.already_exists), 1);
                    return;
                }
                inputDialog.dismiss();
                editKeywordDlg.dismiss();
                ItemKeywordPair.renameKeyword(type, keywordStrings.get((Integer) o), newTitle);
                if (finishedCB != null)
                    finishedCB.run();
            });
            inputDialog.show();
        });
        editKeywordDlg.setPositiveButton(R.string.action_close, (v) -> editKeywordDlg.dismiss());
        editKeywordDlg.setFullScreen(false);
        editKeywordDlg.show();
    }

}
