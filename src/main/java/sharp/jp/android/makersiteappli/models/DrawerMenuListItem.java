/*
 * Plain holder for one drawer menu entry: content id, text, genre id as a string, position,
 * content type and an optional icon. The caller sets every field, and none of the setters check
 * their input. The icon BitmapDrawable is kept by reference.
 */
package sharp.jp.android.makersiteappli.models;

import android.graphics.drawable.BitmapDrawable;

public class DrawerMenuListItem {
    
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
    
    /**
     * Position and content type stay 0 until they are set.
     */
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
    
    /**
     * Null until setIconImage is called, so callers must allow for an entry without an icon.
     */
    private BitmapDrawable _iconImage;

    public BitmapDrawable getIconImage(){
        return _iconImage;
    }

    public void setIconImage(BitmapDrawable iconImage){
        this._iconImage = iconImage;
    }

}
