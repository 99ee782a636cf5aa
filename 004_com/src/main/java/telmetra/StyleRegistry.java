/*
 * Holds the shared attribute sets as static fields, filled when an instance is constructed. Each
 * construction replaces all the fields, and they stay null until the first one, so
 * GameCanvas.initialize builds it before any screen reads textStyle, bodyStyle or buttonStyle.
 */
package telmetra;

import com.weltalin.mitr.j2me.core.ui.AttributeSet;

public final class StyleRegistry
{
  static AttributeSet textStyle;
  static AttributeSet bodyStyle;
  static AttributeSet headerStyle;
  static AttributeSet buttonStyle;
  static AttributeSet titleStyle;
  static AttributeSet errorStyle;
  static AttributeSet hintStyle;
  static AttributeSet borderStyle;
   
  public StyleRegistry()    
  {
        
      textStyle = new TextStyle().attributes;

    bodyStyle = new ColorTheme().attributes;


    headerStyle = new HeaderStyle().attributes;


    buttonStyle = new PlainStyle().attributes;


    titleStyle = new TitleStyle().attributes;


    // Built without storing anything, since MenuStyle keeps its set in a private field.
    new MenuStyle();


    errorStyle = new ErrorStyle().attributes;


    hintStyle = new HintStyle().attributes;


        borderStyle = new BorderStyle().attributes;
                
      
  }
}
