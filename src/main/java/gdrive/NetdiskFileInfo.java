/*
 * Carries Drive-specific metadata for a cached file entry and packs it into the inherited
 * reservedContent string as JSON. createReservedContent writes the fields out, and
 * parseReservedContent reads them back into the fields. The two methods must use the same key
 * names, which differ from the field names (for example entryId is stored as "entryID").
 */
package gdrive;

import app.filecache.FileEntry;

import org.json.JSONException;
import org.json.JSONObject;

public class NetdiskFileInfo extends FileEntry {
    public String entryId = null; 
    public boolean sharedByMe = false;
    public boolean sharedWithMe = false;
    public String urlId = null;
    public int present = 0;
    public String url = null;
	public String etag = null;
	public String webContentUrl = null;
	public String webViewUrl = null;
	public int parentCount = 0;
	
	
    /**
     * Holds the object from the last parseReservedContent call. createReservedContent builds its
     * own local object and does not touch this field.
     */
    private JSONObject json = null;

    @Override
    public void createReservedContent() {
        try
        {
            JSONObject json = new JSONObject();
            // Null strings are left out of the JSON, while the booleans and ints are always
            // written.
            if(entryId != null)
                json.put("entryID", entryId);
            json.put("isSharedByMe", sharedByMe);
            json.put("isSharedWithMe", sharedWithMe);
            if(urlId != null)
                json.put("urlID", urlId);
            if(url != null)
                json.put("url", url);
            json.put("present", present);
            if(etag != null)
                json.put("etag", etag);
            if(webContentUrl != null)
                json.put("webContentURL", webContentUrl);
			if(webViewUrl != null)
                json.put("webViewURL", webViewUrl);
			json.put("parentCount", parentCount);
            
            // If a put fails, reservedContent keeps whatever value it had before.
            reservedContent = json.toString();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void parseReservedContent() {
        // With no reservedContent, all fields keep their current values.
        if(reservedContent != null)
        {
            try{
                json = new JSONObject(reservedContent);
                
                // Keys that are missing leave their fields at their defaults, so content written
                // with fewer keys still parses.
                if(json.has("entryID"))
                    entryId = json.getString("entryID");
                if(json.has("isSharedByMe"))
                    sharedByMe =  json.getBoolean("isSharedByMe");
                if(json.has("isSharedWithMe"))
                    sharedWithMe =  json.getBoolean("isSharedWithMe");
                if(json.has("urlID"))
                    urlId =  json.getString("urlID");
                if(json.has("url"))
                    url =  json.getString("url");                
                if(json.has("present"))
                    present =  json.getInt("present");
                    
                if(json.has("etag"))
                     etag =  json.getString("etag");
                     
                if(json.has("webContentURL"))
                    webContentUrl =  json.getString("webContentURL");
				
				if(json.has("webViewURL"))
                    webViewUrl =  json.getString("webViewURL");

				if(json.has("parentCount"))
                    parentCount =  json.getInt("parentCount");
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
