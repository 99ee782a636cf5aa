/*
 * Canvas that draws a background colour, a tiled background image, a centred logo, a loading text
 * and a cycling row of progress squares. loadConfig reads optional overrides from
 * /splashscreen.config, then starts an AnimationThread that calls update once a second until
 * stopAnimation clears its flag. Images are loaded lazily on the first paint that succeeds in
 * creating them.
 */
package com.weltalin.mitr.j2me.core;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.weltalin.mitr.platform.engine.BaseCanvas;
import com.weltalin.mitr.resource.ResourceLoader;

/**
 * Displays the m-ITR splash screen while MIDlet loads resources.
 */
public final class SplashScreen extends BaseCanvas
{
  private Image bgImage;
  private Image logoImage;
  private String bgImagePath = "/startupScreen/bg.png";
  private String logoPath = "/startupScreen/mitrLogo.png";
  private int bgColor = 0xFFFFFF;
  private String loadingText = "Loading";
  private int textSize = 0, textColor = 0;
  private int progressColor = 0x127BB0, progressTimeGap = 1000, frameIndex = 0;
  private Hashtable config = null;
  private AnimationThread animator;
  
  public final void loadConfig() 
  {
    // The parsed config is kept, so the resource is read and parsed once; if reading fails the
    // empty table created first is kept and defaults apply.
    if (this.config == null) 
    {
      try 
      {
        this.config = new Hashtable();
        byte[] bsData = ResourceLoader.loadResource("/splashscreen.config");
        if (bsData != null) 
        {
          String sConfig = new String(bsData);
          // Each line has the form name=value; the name is taken before the first =, the value
          // runs from that = to the end of the line, and both are trimmed.
          while (sConfig != null && sConfig.length() > 0) 
          {
            String sName = sConfig.substring(0, sConfig.indexOf("=")).trim();
            sConfig = sConfig.substring(sName.length());
            
            int iNewLine = sConfig.indexOf("\n");
            if (iNewLine < 0) 
            {
              iNewLine = sConfig.length();
            }
            
            String sVal = sConfig.substring(sConfig.indexOf("=") + 1, iNewLine).trim();
            sConfig = sConfig.substring(iNewLine);
            sConfig = sConfig.trim();
            this.config.put(sName, sVal);
          }
        }
      } 
      catch (Throwable e) 
      {
        e.printStackTrace();
      }
    }
    
    if (this.config.get("bgimg") != null) 
    {
      this.bgImagePath = (String)this.config.get("bgimg");
    }
    if (this.config.get("bgimgcolor") != null) 
    {
      // Colours are hexadecimal without prefix, so bgimgcolor=FF0000 gives 0xFF0000.
      this.bgColor = Integer.valueOf((String)this.config.get("bgimgcolor"), 16).intValue();
    }
    if (this.config.get("bgimgtile") != null) 
    {
      boolean bTile = ((String)this.config.get("bgimgtile")).compareTo("true") == 0;
    }
    if (this.config.get("logoimg") != null) 
    {
      this.logoPath = (String)this.config.get("logoimg");
    }
    if (this.config.get("text") != null) 
    {
      this.loadingText = (String)this.config.get("text");
    }
    if (this.config.get("textsize") != null) 
    {
      this.textSize = Integer.parseInt((String)this.config.get("textsize"));
      // Maps the configured size 1, 2, 3 to the MIDP Font sizes small (8), medium (0) and large
      // (16); any other number is passed to Font.getFont unchanged.
      switch (this.textSize) 
      {
        case 1:
          this.textSize = 8;
          break;
        case 2:
          this.textSize = 0;
          break;
        case 3:
          this.textSize = 16;
      }
    }
    if (this.config.get("textcolor") != null) 
    {
      this.textColor = Integer.valueOf((String)this.config.get("textcolor"), 16).intValue();
    }
    if (this.config.get("progcolor") != null) 
    {
      this.progressColor = Integer.valueOf((String)this.config.get("progcolor"), 16).intValue();
    }
    if (this.config.get("progtype") != null) 
    {
      Integer.parseInt((String)this.config.get("progtype"));
    }
    if (this.config.get("progtimegap") != null) 
    {
      // Only whether progtimegap is above zero matters to paint; zero or less hides the progress
      // squares.
      this.progressTimeGap = Integer.parseInt((String)this.config.get("progtimegap"));
    }
    
    this.animator = new AnimationThread();
    this.animator.splash = this;
    this.animator.start();
    this.update();
  }

  public final void stopAnimation() 
  {
    this.animator.running = false;
  }

  public final void setScreenSize(int nX, int nY) 
  {
    BaseCanvas.screenWidth = nX;
    BaseCanvas.screenHeight = nY;
  }

  public final void paint(Graphics g) 
  {
    try 
    {
      int currentColor = g.getColor();
      g.setColor(this.bgColor);
      g.fillRect(0, 0, this.getCanvasWidth(), this.getCanvasHeight());
      g.setColor(currentColor);
      try 
      {
        // A failed image load leaves bgImage null, so the next paint tries again; the exception is
        // printed and the rest of the frame is still drawn.
        if (this.bgImage == null && this.bgImagePath != null && this.bgImagePath.length() > 0) 
        {
          this.bgImage = Image.createImage(this.bgImagePath);
        }
        if (this.bgImage != null) 
        {
          // tile the background image over the whole screen
          for (int i = 0; i < this.getCanvasWidth() / this.bgImage.getWidth() + 1; ++i) 
          {
            for (int j = 0; j < this.getCanvasHeight() / this.bgImage.getHeight() + 1; ++j) 
            {
              // One extra tile per direction covers the remainder: a 240-pixel-wide canvas with a
              // 100-pixel image draws 240/100+1 = 3 columns at x 0, 100 and 200. Anchor 20 is
              // TOP|LEFT.
              g.drawImage(this.bgImage, i * this.bgImage.getWidth(), j * this.bgImage.getHeight(), 20);
            }
          }
        }
      } 
      catch (Exception e) 
      {
        e.printStackTrace();
      }
      try 
      {
        if (this.logoImage == null && this.logoPath != null && this.logoPath.length() > 0) 
        {
          this.logoImage = Image.createImage(this.logoPath);
        }
        if (this.logoImage != null) 
        {
          // The logo is centred horizontally and vertically within the top two thirds of the
          // canvas.
          g.drawImage(this.logoImage, (this.getCanvasWidth() - this.logoImage.getWidth()) / 2, (this.getCanvasHeight() * 2 / 3 - this.logoImage.getHeight()) / 2, 20);
        }
      } 
      catch (Exception e) 
      {
        e.printStackTrace();
      }
      // System face, bold style and the configured size; the text is drawn with anchor 17,
      // TOP|HCENTER, at three fifths of the height.
      Font f = Font.getFont(0, 1, this.textSize);
      g.setColor(this.textColor);
      Font prvf = g.getFont();
      g.setFont(f);
      g.drawString(this.loadingText, this.getCanvasWidth() / 2, this.getCanvasHeight() * 3 / 5, 17);
      g.setFont(prvf);
      if (this.progressTimeGap > 0) 
      {
        g.setColor(this.progressColor);
        for (int i = 0; i <= this.frameIndex; ++i) 
        {
          // Draws frameIndex+1 squares of 5 by 5 pixels at three quarters of the height; on a
          // 240-pixel width they start at x 60, 90, 120, 150 and 180.
          g.fillRect(this.getCanvasWidth() / 4 + i * this.getCanvasWidth() / 8, this.getCanvasHeight() * 3 / 4, 5, 5);
        }
        ++this.frameIndex;
        // frameIndex cycles 0 to 4, so each paint adds one square until five are shown, then the
        // row restarts with one.
        if (this.frameIndex == 5) 
        {
          this.frameIndex = 0;
        }
      }
      g.setColor(currentColor);
    } 
    catch (Throwable e) 
    {
      e.printStackTrace();
    }
  }
}
