/*
 * Adds no fields or methods; it is HeaderReponse under its own type name.
 */
package sharp.jp.android.makersiteappli.models;

public class Widget extends HeaderReponse{
    
    
    
}
