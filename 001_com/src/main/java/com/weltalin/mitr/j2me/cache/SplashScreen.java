/*
 * Startup screen that paints a background color, a tiled background image, a logo, a line of text
 * and a row of progress dots. On first show it reads key=value lines from a resource; these
 * override the built-in defaults. It then starts a TickThread that requests a repaint each second
 * until onHide. Each paint advances the dot count, so the dots cycle through one to five.
 */
package com.weltalin.mitr.j2me.cache;

import com.weltalin.mitr.display.ScreenBase;
import com.weltalin.mitr.resource.ResourceLoader;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends ScreenBase {
    private String loadingText;
    private int textSize;
    private int textColor;
    private String logoPath;
    private String backgroundPath;
    private Image backgroundImage;
    private int backgroundColor;
    private Image logoImage;
    private int progressColor;
    private int progressGap;
    private int barIndex;
    private Hashtable settings;
    private TickThread pulseThread;

    public SplashScreen() {
        this.barIndex = 0;
        this.settings = null;
        this.backgroundPath = "/startupScreen/bg.png";
        this.logoPath = "/startupScreen/mitrLogo.png";
        // Colors are RGB ints in the form Graphics.setColor takes; their config values are read as
        // hexadecimal.
        this.backgroundColor = 16777215;
        this.loadingText = "Loading";
        this.textSize = 0;
        this.textColor = 0;
        this.progressColor = 1211312;
        // Only the sign of progressGap matters: zero or less hides the dots. The tick rate is
        // fixed in TickThread.
        this.progressGap = 1000;
    }

    public final void onShow() {
        block14 : {
            block13 : {
                // Settings are parsed only on the first show and reused afterwards. A missing
                // resource or a parse failure still reaches the override step with whatever was
                // stored by then.
                if (this.settings != null) break block13;
                try {
                    this.settings = new Hashtable();
                    byte[] data = ResourceLoader.loadResource("/splashscreen.config");
                    if (data == null) break block14;
                    String sString = new String(data);
                    while (sString != null && sString.length() > 0) {
                        // Each pass takes the key up to the first '=' and the value from that '='
                        // to the next newline, both trimmed. For example, 'text =
                        // Wait\ntextsize=3' yields text as Wait, and the trimmed rest starts with
                        // textsize. A line without '=' makes substring throw, which ends the parse
                        // and keeps the earlier pairs.
                        int eqL = sString.indexOf("=");
                        String key = sString.substring(0, eqL);
                        key = key.trim();
                        sString = sString.substring(key.length());
                        int index2 = sString.indexOf("\n");
                        index2 = index2 < 0 ? sString.length() : index2;
                        String value = sString.substring(sString.indexOf("=") + 1, index2);
                        value = value.trim();
                        sString = sString.substring(index2);
                        sString = sString.trim();
                        this.settings.put(key, value);
                    }
                }
                catch (Throwable t) {
                    t.printStackTrace();
                    break block14;
                }
            }
        }
        // Overrides are applied on every show. A numeric value that does not parse throws out of
        // onShow before the tick thread starts.
        if (this.settings.get("bgimg") != null) {
            this.backgroundPath = (String)this.settings.get("bgimg");
        }
        if (this.settings.get("bgimgcolor") != null) {
            this.backgroundColor = Integer.valueOf((String)this.settings.get("bgimgcolor"), 16);
        }
        if (this.settings.get("bgimgtile") != null) {
            ((String)this.settings.get("bgimgtile")).compareTo("true");
        }
        if (this.settings.get("logoimg") != null) {
            this.logoPath = (String)this.settings.get("logoimg");
        }
        if (this.settings.get("text") != null) {
            this.loadingText = (String)this.settings.get("text");
        }
        if (this.settings.get("textsize") != null) {
            this.textSize = Integer.parseInt((String)this.settings.get("textsize"));
            // Config sizes 1, 2 and 3 map to the Font small, medium and large size constants; any
            // other value goes to Font.getFont unchanged.
            switch (this.textSize) {
                case 1: {
                    this.textSize = 8;
                    break;
                }
                case 2: {
                    this.textSize = 0;
                    break;
                }
                case 3: {
                    this.textSize = 16;
                }
            }
        }
        if (this.settings.get("textcolor") != null) {
            this.textColor = Integer.valueOf((String)this.settings.get("textcolor"), 16);
        }
        if (this.settings.get("progcolor") != null) {
            this.progressColor = Integer.valueOf((String)this.settings.get("progcolor"), 16);
        }
        if (this.settings.get("progtype") != null) {
            Integer.parseInt((String)this.settings.get("progtype"));
        }
        if (this.settings.get("progtimegap") != null) {
            this.progressGap = Integer.parseInt((String)this.settings.get("progtimegap"));
        }
        this.pulseThread = new TickThread();
        this.pulseThread.target = this;
        this.pulseThread.start();
    }

    public final void onHide() {
        // The tick thread stops after its current sleep and one more repaint request.
        this.pulseThread.running = false;
    }

    public final void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    protected final void paintScreen(Graphics g) {
        try {
            int currentColor = g.getColor();
            g.setColor(this.backgroundColor);
            g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
            g.setColor(currentColor);
            try {
                // Images load lazily on first paint. A failed load leaves the field null, so the
                // next paint tries again, and the rest of the screen is still drawn. Anchor 20 is
                // TOP|LEFT.
                if (this.backgroundImage == null && this.backgroundPath != null && this.backgroundPath.length() > 0) {
                    this.backgroundImage = Image.createImage(this.backgroundPath);
                }
                if (this.backgroundImage != null) {
                    // Tiles cover the screen with one extra column and row; for example, width 240
                    // and a 100-pixel tile give 3 columns.
                    for (int x = 0; x < getScreenWidth() / this.backgroundImage.getWidth() + 1; ++x) {
                        for (int y = 0; y < getScreenHeight() / this.backgroundImage.getHeight() + 1; ++y) {
                            g.drawImage(this.backgroundImage, x * this.backgroundImage.getWidth(), y * this.backgroundImage.getHeight(), 20);
                        }
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (this.logoImage == null && this.logoPath != null && this.logoPath.length() > 0) {
                    this.logoImage = Image.createImage(this.logoPath);
                }
                if (this.logoImage != null) {
                    // The logo is centered horizontally and within the top two thirds vertically;
                    // for example, height 300 and a 60-pixel logo give y 70.
                    g.drawImage(this.logoImage, (getScreenWidth() - this.logoImage.getWidth()) / 2, (2 * getScreenHeight() / 3 - this.logoImage.getHeight()) / 2, 20);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            Font fontCenter = Font.getFont(0, 1, this.textSize);
            g.setColor(this.textColor);
            Font fontPre = g.getFont();
            g.setFont(fontCenter);
            // Anchor 17 is TOP|HCENTER, so the text is centered at three fifths of the height.
            g.drawString(this.loadingText, getScreenWidth() / 2, 3 * getScreenHeight() / 5, 17);
            g.setFont(fontPre);
            if (this.progressGap > 0) {
                g.setColor(this.progressColor);
                // barIndex + 1 squares of 5 pixels are drawn, width/8 apart starting at width/4;
                // at width 240 the fifth lands at x 180. The index wraps after 4, and any paint
                // advances it, not only the tick.
                for (int index = 0; index <= this.barIndex; ++index) {
                    g.fillRect(getScreenWidth() / 4 + index * getScreenWidth() / 8, 3 * getScreenHeight() / 4, 5, 5);
                }
                ++this.barIndex;
                if (this.barIndex == 5) {
                    this.barIndex = 0;
                }
            }
            g.setColor(currentColor);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
