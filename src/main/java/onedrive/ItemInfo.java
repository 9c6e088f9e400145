/*
 * Stores the OneDrive fields of a cached file entry as a JSON string in the inherited
 * reservedContent. createReservedContent writes the keys entryID, parentEntryID, downloadUrl,
 * issharedwithme and driveID, and parseReservedContent reads those same keys back, so the two
 * methods must agree on key names.
 */
package onedrive;

import app.filecache.FileEntry;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemInfo extends FileEntry {

    public String entryId = null;
    public String parentEntryId = null;
    public String downloadUrl = null;
    public boolean sharedWithMe = false;
    public String driveId = null;

    private JSONObject json = null;

    @Override
    public void createReservedContent() {
        try {
            JSONObject ob = new JSONObject();
            // An entry with parentId 0 and no id is the drive root, so it takes the Graph id
            // "root".
            if (entryId == null && this.parentId == 0)
                entryId = "root";
            if (entryId != null)
                ob.put("entryID", entryId);
            if (parentEntryId != null)
                ob.put("parentEntryID", parentEntryId);
            if (downloadUrl != null)
                ob.put("downloadUrl", downloadUrl);
            // Written even when false, unlike the string fields, which are left out when null.
            ob.put("issharedwithme", sharedWithMe);

            if (driveId != null)
                ob.put("driveID", driveId);

            reservedContent = ob.toString();
        } catch (JSONException ex) {
            // On failure reservedContent keeps its previous value.
            ex.printStackTrace();
        }

    }

    @Override
    public void parseReservedContent() {
        if (this.reservedContent != null) {
            try {
                json = new JSONObject(this.reservedContent);
                if (json.has("entryID"))
                    entryId = json.getString("entryID");
                if (json.has("parentEntryID"))
                    parentEntryId = json.getString("parentEntryID");
                // Checked after reading entryID, so a stored id wins over the root default.
                if (entryId == null && this.parentId == 0)
                    entryId = "root";

                if (json.has("downloadUrl"))
                    downloadUrl = json.getString("downloadUrl");

                if (json.has("issharedwithme"))
                    sharedWithMe = json.getBoolean("issharedwithme");

                if (json.has("driveID"))
                    driveId = json.getString("driveID");

            } catch (JSONException ex) {
                ex.printStackTrace();
            }

        }
    }
}
