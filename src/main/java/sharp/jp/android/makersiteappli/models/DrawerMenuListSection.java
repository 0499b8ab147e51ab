/*
 * Drawer menu section that has the same fields as DrawerMenuListItem plus an ordered list of child
 * items. Children are added through addItem, which creates the list on first use.
 */
package sharp.jp.android.makersiteappli.models;

import android.graphics.drawable.BitmapDrawable;

import java.util.ArrayList;
import java.util.List;

public class DrawerMenuListSection {
    
    private String _contentId;  
    private String _textData;  
 
    private String _genreId;  
    
    public void setContentId(String id){   
        this._contentId = id;
    }
    
    public String getContentId(){   
        return _contentId;
    }
    
    public void setTextData(String text) {
        this._textData = text;
    }
    
    public String getTextData() {
        return _textData;
    }
    
    public void setGenreId(String kindId){   
        this._genreId = kindId;
    }
    
    public String getGenreId(){   
        return _genreId;
    }
    
    private int _position;   
    private int _contentType;  
    
    public void setPosition(int position){   
        _position = position;
    }
    
    public int getPosition(){   
        return _position;
    }
    
    public void setContentType(int type){   
        _contentType = type;
    }
    
    public int getContentType(){   
        return _contentType;
    }
    
    private BitmapDrawable _iconImage;

    public BitmapDrawable getIconImage(){
        return _iconImage;
    }

    public void setIconImage(BitmapDrawable iconImage){
        this._iconImage = iconImage;
    }

    /**
     * Stays null until the first addItem call, so getItems returns null, not an empty list, for a
     * section without children.
     */
    private List<DrawerMenuListItem> mItems;
    /**
     * Appends items in call order, keeping duplicates and null items.
     */
    public void addItem(DrawerMenuListItem item) {
        if (mItems == null) {
            mItems = new ArrayList<DrawerMenuListItem>();
        }
        mItems.add(item);
    }

    /**
     * Returns the live list, so changes the caller makes to it also change the section.
     */
    public List<DrawerMenuListItem> getItems() {
        return mItems;
    }
}
