/*
 * Picks layout metrics from the screen sizes held in GameConfig, then builds the shared Attributes
 * styles, storing everything in static fields that other code reads directly. The constructor
 * works in two phases: a chain of minSize ranges sets the integer metrics, then a series of
 * AttributeSet builders each receive numbered properties and produce a style through build(). The
 * metric phase has to run first because boardStyle copies spacing into its properties. Every field
 * is static, so each new ScreenTheme overwrites the shared values, and a branch that skips a
 * metric leaves whatever value that field already held.
 */
package torrelor;

import com.weltalin.mitr.j2me.core.ui.AttributeSet;
import com.weltalin.mitr.j2me.ui.Attributes;
import com.weltalin.mitr.platform.graphics.Fonts2;

/**
 * ScreenTheme class defines all the display styles used throughout the user
 * interface.
 */
public final class ScreenTheme {

    /** The default component style */
    public static Attributes defaultStyle;
    /** The style of screen backgrounds */
    public static Attributes backgroundStyle;
    /** The style of the sidebar */
    public static Attributes sideStyle;
    /** The style of the header panel */
    public static Attributes headerStyle;
    /** The style of the bottom panel */
    public static Attributes bottomStyle;
    /** The style of the focused item component */
    public static Attributes focusStyle;
    /** The white style */
    public static Attributes whiteStyle;
    /** The style of the buttons */
    public static Attributes buttonStyle;
    /** The style of the radio buttons */
    public static Attributes radioStyle;
    /** The style of the radio buttons when off */
    public static Attributes radioOffStyle;
    /** The style of the radio buttons when on */
    public static Attributes radioOnStyle;

    /**
     * Uses the same values as focusStyle for keys 2 and 1 (0x00FF and 0xFFC600), but sets key 13
     * to 1 and key 15 to 1 without the minSize test that focusStyle applies.
     */
    public static Attributes highlightStyle;
    /** The plain tiled background style */
    public static Attributes plainStyle;
    /** The style of item marker */
    public static Attributes markerStyle;
    /** The style of markers when on */
    public static Attributes tickStyle;
    /** The style of tile grid */
    public static Attributes tileStyle;
    /** The tile item style */
    public static Attributes boxStyle;
    /** The underline style for note entry */
    public static Attributes noteStyle;
    /** The board background */
    public static Attributes boardStyle;
    /** The header style */
    public static Attributes settingsHeaderStyle;
   
    /** The style of menu items */
    public static Attributes menuStyle;
   
    /**
     * Built from the same builder as menuStyle after keys 15, 6 and 7 are set, so it carries the
     * properties given for menuStyle plus those three.
     */
    public static Attributes menuFocusStyle;
    /** The style for the counter components */
    public static Attributes counterStyle;
    /**
     * Unlike nullStyle, this style carries keys 15 and 16.
     */
    public static Attributes emptyStyle;
    /** A style which contains no properties */
    public static Attributes nullStyle;
    /** Height of all full item components on screen */
    public static int itemHeight;
    /** Space allocated for margin */
    public static int margin;
    /** The width of the bars in the bar component. */
    public static int barWidth;
    /** The line height for text draw */
    public static int lineHeight;
    /** The thumb size used in the game board */
    public static int thumbSize;
    /** The spacing between thumb tiles */
    public static int spacing;

    /**
     * Only some size branches assign this field; in the others it keeps its previous value.
     */
    public static int offsetY;
    /**
     * Creates a new instance of ScreenTheme, choosing the layout metrics
     * from the screen size.
     */
    public ScreenTheme() {

        // Both sizes are read once here; the local named width holds GameConfig.maxSize, and later
        // code compares against these locals.
        final int minSize = GameConfig.minSize;
        final int width = GameConfig.maxSize;

        // Each branch tests a half-open range of minSize. A value under 128 fails every test and
        // falls into the final else, so it gets the same metrics as 640 and up.
        if ((minSize >= 128) && (minSize < 176)) {
            // This range assigns only margin. itemHeight, barWidth, lineHeight, thumbSize, spacing
            // and offsetY keep whatever they held before.
            margin = 2;
        } else if ((minSize >= 176) && (minSize < 208)) {
            itemHeight = 24;
            margin = 2;
            barWidth = 40;
            lineHeight = 21;
            thumbSize = 104;
            spacing = 5;
        } else if ((minSize >= 208) && (minSize < 240)) {
            itemHeight = 24;
            margin = 2;
            barWidth = 42;
            lineHeight = 21;
            thumbSize = 104;
            spacing = 5;
        } else if ((minSize >= 240) && (minSize < 320)) {
            itemHeight = 45;
            margin = 2;
            barWidth = 48;
            lineHeight = 24;
            thumbSize = 137;
            spacing = 10;
            // The wider values are set first and then partly overridden. For example, minSize 240
            // with width 260 ends with itemHeight 24 and spacing 8, while barWidth 48 and
            // thumbSize 137 stay.
            if (width >= 240 && width < 300) {
                itemHeight = 24;
                spacing = 8;
            }
        } else if ((minSize >= 320) && (minSize < 352)) {
            itemHeight = 24;
            margin = 0;
            barWidth = 36;
            lineHeight = 24;
            thumbSize = 137;
            // The upward shift of -10 applies only when width is at most 320. With width 400 the
            // block below resets offsetY to 0, margin to 2 and barWidth to 65.
            offsetY = -10;
            spacing = 7;
            if (width > 320) {
                margin = 2;
                offsetY = 0;
                barWidth = 65;
            }
        } else if ((minSize >= 352) && (minSize < 360)) {
            itemHeight = 42;
            margin = 2;
            barWidth = 65;
            lineHeight = 34;
            thumbSize = 219;
            spacing = 5;
        } else if ((minSize >= 360) && (minSize < 480)) {
            itemHeight = 42;
            margin = 2;
            barWidth = 65;
            lineHeight = 34;
            thumbSize = 219;
            spacing = 10;
            // margin is already 2 from the lines above, so in effect only offsetY changes. When
            // width is 360 or less, offsetY is not assigned in this branch.
            if (width > 360) {
                margin = 2;
                offsetY = 0;
            }
        } else if ((minSize >= 480) && (minSize < 640)) {
            itemHeight = 42;
            margin = 2;
            barWidth = 64;
            lineHeight = 34;
            thumbSize = 219;
            offsetY = 0;
            spacing = 10;
            // The checks are nested. For example, minSize 480 with width 320 gives margin 0 and
            // offsetY -13, and spacing goes from 10 to 5 and then to 1. With width 400 spacing
            // stays at 5.
            if (width < 480) {
                margin = 0;
                spacing = 5;
                offsetY = -13;
                if (width <= 320) {
                    spacing = 1;
                }
            }
        } else {
            itemHeight = 42;
            margin = 2;
            barWidth = 64;
            lineHeight = 34;
            thumbSize = 219;
            spacing = 10;
            offsetY = 0;
            // For example, minSize 100 with maxSize 500 reaches this branch through the range gap
            // and ends with margin 0 and offsetY -14.
            if (width < 640) {
                margin = 0;
                offsetY = -14;
            }
        }

        // Each style starts from a fresh builder. The same key numbers recur across the styles
        // with different values; keys 12 and 19 are given a Fonts2 size and an image file name
        // respectively.
        AttributeSet b = new AttributeSet();
        b.set(2, 0xC8EB);
        b.set(0, 0xFF0000);
        b.set(17, 0);
        b.set(1, 0xFFFFFF);
        b.set(13, 0);
        b.set(12, Fonts2.mediumSize);

        b.set(15, 1);
        b.set(6, 2);
        b.set(7, 2);
        b.set(8, 2);
        b.set(9, 2);
        defaultStyle = b.build();

        b = new AttributeSet();
        b.set(2, 0x58C2);
        b.set(0, 0xFF0000);
        b.set(17, 0);
        b.set(1, 0xFFFFFF);
        b.set(13, 0);
        b.set(12, Fonts2.mediumSize);
        b.set(19, "bg-15x15.png");
        b.set(21, 1);
        b.set(15, 1);
        b.set(6, 2);
        b.set(7, 2);
        b.set(8, 2);
        b.set(9, 2);
        backgroundStyle = b.build();

        b = new AttributeSet();
        b.set(2, 0xC8EB);
        b.set(0, 0xFF0000);
        b.set(17, 0);
        b.set(1, 0xFFFFFF);
        b.set(13, 0);
        b.set(12, Fonts2.mediumSize);
        // minSize above maxSize selects 8 for key 15, and otherwise 4. focusStyle applies the same
        // test, so the two styles always agree on this key.
        if (GameConfig.minSize > GameConfig.maxSize) {
            b.set(15, 8);
        } else {
            b.set(15, 4);
        }
        b.set(6, 2);
        b.set(7, 2);
        b.set(8, 2);
        b.set(9, 2);
        sideStyle = b.build();

        b = new AttributeSet();
        b.set(2, 0x000000);
        b.set(5, 0xE74601);
        b.set(17, 0);
        b.set(1, 0xFFFFFF);
        b.set(4, 0xFFFFFF);
        b.set(12, Fonts2.largeSize);
        b.set(13, 1);
        b.set(15, 1);
        b.set(16, 2);
        headerStyle = b.build();

        b = new AttributeSet();
        b.set(2, 0x243845);
        b.set(5, 0x252525);
        b.set(17, 0);
        b.set(1, 0xFFFFFF);
        b.set(4, 0xFFC600);
        b.set(12, Fonts2.mediumSize);
        b.set(13, 0);
        b.set(19, "bg-btm.png");
        b.set(21, 3);
        b.set(15, 1);
        bottomStyle = b.build();

        b = new AttributeSet();
        b.set(2, 0x00FF);
        b.set(0, 0xFF0000);
        b.set(17, 0);
        b.set(1, 0xFFC600);
        b.set(13, 0);
        b.set(12, Fonts2.mediumSize);
        if (GameConfig.minSize > GameConfig.maxSize) {
            b.set(15, 8);
        } else {
            b.set(15, 4);
        }
        b.set(16, 2);
        focusStyle = b.build();

        b = new AttributeSet();
        b.set(2, 0xFFFFFF);
        b.set(5, 0x1E2E39);
        b.set(17, 1);
        b.set(3, 0xFFFFFF);
        b.set(0, 0x1E2E39);
        b.set(1, 0x1E2E39);
        b.set(4, 0xFFFFFF);
        b.set(13, 0);
        b.set(12, Fonts2.mediumSize);
        b.set(15, 1);
        whiteStyle = b.build();

        b = new AttributeSet();
        b.set(2, 0xC8EB);
        b.set(5, 0xFFD64C);
        b.set(16, 2);
        b.set(15, 4);
        b.set(12, Fonts2.mediumSize);
        b.set(4, 0);
        b.set(0, 0);
        buttonStyle = b.build();

        b = new AttributeSet();
        b.set(1, 0xFFC400);
        b.set(2, 0x243845);
        b.set(13, 1);
        b.set(16, 2);
        b.set(15, 1);
        radioStyle = b.build();

        b = new AttributeSet();
        // radioOffStyle and radioOnStyle differ only in the image names set for keys 19 and 20.
        // Keys 2 and 5 carry the same values as in buttonStyle.
        b.set(19, "redio-off.png");
        b.set(20, "redio-off.png");
        b.set(2, 0xC8EB);
        b.set(5, 0xFFD64C);
        radioOffStyle = b.build();

        b = new AttributeSet();
        b.set(19, "redio-on.png");
        b.set(20, "redio-on.png");
        b.set(2, 0xC8EB);
        b.set(5, 0xFFD64C);
        radioOnStyle = b.build();
        
        b = new AttributeSet();
        b.set(19, "imagebg.png");
        b.set(20, "imagebg.png");
        b.build();

        b = new AttributeSet();
        b.set(15, 1);
        b.set(16, 2);
        b.set(3, 0xFFFFFF);
        b.set(0, 0xFFFFFF);
        b.set(17, 2);
        b.build();

        b.set(3, 0xC8EB);
        b.set(0, 0xC8EB);
        b.set(17, 4);
        b.build();

        b = new AttributeSet();
        b.set(2, 0x58C2);
        b.set(17, 0);
        b.set(1, 0xFFFFFF);
        b.set(13, 0);
        b.set(12, Fonts2.mediumSize);
        b.set(19, "bg-15x15.png");
        b.set(21, 1);
        b.set(15, 1);
        b.build();

        b = new AttributeSet();
        b.set(2, 0x00FF);
        b.set(1, 0xFFC600);
        b.set(13, 1);
        b.set(12, Fonts2.mediumSize);
        b.set(15, 1);
        b.set(16, 2);
        highlightStyle = b.build();

        b = new AttributeSet();
        b.set(15, 4);
        b.set(16, 2);
        markerStyle = b.build();

        b = new AttributeSet();
        b.set(2, 0xC8EB);
        b.set(10, 0x5);
        b.set(17, 4);
        b.set(0, 0xC8EB);
        tickStyle = b.build();

        //Tile Border
        b = new AttributeSet();
        b.set(17, 1);
        b.set(0, 0xFFFFFF);
        b.set(3, 0xFFFFFF);
        // Two image names are given here, one for key 19 and one for key 20, and key 21 is set to
        // 1 as in the other tiled image styles.
        b.set(19, "default-tile.png");
        b.set(20, "focus-tile.png");
        b.set(21, 1);
        b.set(2, 0xECECEC);
        b.set(5, 0xFFF2C6);
        tileStyle = b.build();

        b = new AttributeSet();
        b.set(1, 0x747474);
        b.set(4, 0x747474);
        b.set(6, 2);
        b.set(15, 4);
        boxStyle = b.build();

        b = new AttributeSet();
        b.set(1, 0);
        b.set(4, 0);
        b.set(6, 2);
        b.set(7, 2);
        b.set(15, 1);
        noteStyle = b.build();

        b = new AttributeSet();
        // The four keys take the spacing chosen above. For example, a minSize of 260 with width
        // 280 gives spacing 8, so each of keys 8, 6, 7 and 9 gets 8. Moving this block before the
        // metric phase would use the earlier spacing value instead.
        b.set(8, spacing);
        b.set(6, spacing);
        b.set(7, spacing);
        b.set(9, spacing);
        b.set(19, "bg-15x15.png");
        b.set(21, 1);
        b.set(2, 0x58C2);
        boardStyle = b.build();

        b = new AttributeSet();
        b.set(19, "setting-header.png");
        b.set(16, 32);
        b.set(6, 4);
        b.set(1, 0x013774);
        b.set(13, 1);
        settingsHeaderStyle = b.build();

        b = new AttributeSet();
        b.set(19, "setting-header.png");
        b.set(16, 32);
        b.set(6, 2);
        b.set(1, 0x013774);
        b.build();

        b = new AttributeSet();
        b.set(8, 5);
        b.set(6, 4);
        b.set(7, 4);
        b.set(17, 1);
        b.set(0, 0x898989);
        b.set(1, 0x747474);
        b.set(2, 0xECECEC);
        menuStyle = b.build();
        
        // The builder is not renewed here. menuStyle has already been built, and these calls
        // change only what the next build() produces.
        b.set(15, 1);
        b.set(6, 0);
        b.set(7, 0);
        menuFocusStyle = b.build();

        b = new AttributeSet();
        b.set(9, 5);
        b.set(6, 5);
        b.set(17, 4);
        b.set(0, 0xFFC400);
        b.set(2, 0xFFFFFF);
        counterStyle = b.build();

        b = new AttributeSet();
        b.set(15, 1);
        b.set(16, 2);
        emptyStyle = b.build();

        // Built from a builder that receives no properties.
        nullStyle = new AttributeSet().build();
        
        // Repeats the tiled-image keys of backgroundStyle (2, 0, 17, 1, 19, 21) without its font,
        // padding or 15 settings.
        b = new AttributeSet();
        b.set(2, 0x58C2);
        b.set(0, 0xFF0000);
        b.set(17, 0);
        b.set(1, 0xFFFFFF);
        b.set(19, "bg-15x15.png");
        b.set(21, 1);
        plainStyle = b.build();
    }
}
