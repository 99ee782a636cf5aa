/*
 * Shows one image inside the widget layout. The image comes either from raw bytes held in a
 * BytesValue or from ResponseCache, keyed by a file name (MidletController.getVersion() by
 * default), a resource path and a frame index. Widget.layout calls layoutContent, which grows the
 * inner draw size to the image's size; while the cache has no image yet, it grows the outer size
 * to fit the placeholder instead. paintContent draws the first of these that exists: an image
 * already decoded into the image field, the cached image, or the placeholder centred in the box.
 */
package com.weltalin.mitr.j2me.screen.ui.widget;

import com.weltalin.mitr.platform.graphics.Fonts;
import com.weltalin.mitr.display.GraphicsWrapper;
import com.weltalin.mitr.j2me.core.MidletController;
import com.weltalin.mitr.j2me.core.ResponseCache;
import com.weltalin.mitr.j2me.grid.Bootstrap;
import com.weltalin.mitr.j2me.resource.serial.BytesValue;
import com.weltalin.mitr.j2me.textfield.ImageSlot;
import com.weltalin.mitr.j2me.ui.Attributes;

public final class ImageWidget extends Widget
{
    private String resourcePath;
    private String fileName;
    public static int instanceCount = 0;
    private boolean loaded = false;
    private boolean reloadFlag = false;
    private boolean pending = false;
    /**
     * Raw image bytes. When set, layoutContent decodes them, and neither layoutContent nor
     * reloadImage consults the cache.
     */
    private BytesValue source;
    /**
     * Locally decoded image. While it is non-null, paintContent draws it and skips the cache.
     */
    public Fonts image;
    private int frameIndex;
    private int imageFlags;
    private ImageWidget parent;

    /**
     * A null fileName falls back to the mobilet name, so the cache key always has a file part.
     * When reloadFlag is true, layoutContent gets the entry through putEntry instead of getEntry.
     */
    public ImageWidget(String fileName, final String resourcePath, final boolean reloadFlag) {
        this.fileName = null;
        this.source = null;
        this.image = null;
        this.frameIndex = 0;
        this.imageFlags = 0;
        this.parent = null;
        super.padding = 6;
        // getType returns this 6 for every image widget.
        super.itemType = 6;
        if (fileName == null) {
            fileName = MidletController.getVersion();
        }
        this.fileName = fileName;
        this.resourcePath = resourcePath;
        this.reloadFlag = reloadFlag;
    }

    public ImageWidget(final String resourcePath, final int minWidth, final int minHeight, final int alignment, final Attributes style, final Object userData, final String name) {
        this.fileName = null;
        this.source = null;
        this.image = null;
        this.frameIndex = 0;
        this.imageFlags = 0;
        this.parent = null;
        super.padding = 6;
        super.itemType = 6;
        this.fileName = MidletController.getVersion();
        if (resourcePath != null) {
            this.resourcePath = resourcePath;
        }
        this.setMinSize(minWidth, minHeight);
        this.setAlignment(alignment);
        if (style != null) {
            this.setStyle(style);
        }
        this.setUserData(null);
        this.setName(name);
    }

    public ImageWidget(final String resourcePath) {
        this(null, resourcePath, false);
    }

    public ImageWidget(final int width, final int height, final Attributes style, final String resourcePath, final String fileName) {
        this(resourcePath, 15, 11, 0, null, null, null);
        this.fileName = fileName;
        this.reloadFlag = true;
    }

    /**
     * A second widget showing the same image (same file, group and source).
     */
    public ImageWidget(final ImageWidget original) {
        this(original.fileName, original.resourcePath, original.reloadFlag);
        this.source = original.source;
    }

    /**
     * Both helpers key the image by the current mobilet's name, not by a widget's group.
     */
    public static boolean hasResource(final String resourcePath) {
        return Bootstrap.application.hasResource(MidletController.getVersion(), resourcePath);
    }

    public static void releaseResource(final String resourcePath) {
        Bootstrap.application.requestResource(MidletController.getVersion(), resourcePath);
    }

    /**
     * layoutContent decodes these bytes into image, so painting uses them rather than the cache.
     */
    public ImageWidget(final BytesValue binaryValue) {
        this.fileName = null;
        this.source = null;
        this.image = null;
        this.frameIndex = 0;
        this.imageFlags = 0;
        this.parent = null;
        super.padding = 6;
        super.itemType = 6;
        this.source = binaryValue;
        if (this.fileName == null) {
            this.fileName = MidletController.getVersion();
        }
    }

    /**
     * Shows other's image in this widget, which keeps its own size, place and style.
     */
    public final void setImage(final ImageWidget other) {
        this.fileName = other.fileName;
        this.resourcePath = other.resourcePath;
        this.source = other.source;
        // Dropping the decoded image makes painting fall back to the cache, or to the new source
        // after the next layout. Clearing laidOut makes getWidth or measureHeight lay the widget
        // out again at the new image's size.
        this.image = null;
        this.frameIndex = other.frameIndex;
        super.laidOut = false;
    }

    public final void invalidate(final boolean reloadFlag) {
        this.reloadFlag = true;
    }

    /**
     * With a source, nothing happens.
     */
    public final void reloadImage(final int index) {
        // For a cache-backed image, stores the frame and looks it up. Frame 1 removes the cached
        // entry for this file and path; any other frame is followed by a lookup with frame -1.
        if (this.source == null) {
            this.frameIndex = index;
            ResponseCache.INSTANCE.getEntry(this.fileName, this.resourcePath, this.frameIndex);
            if (this.frameIndex == 1) {
                ResponseCache.INSTANCE.removeEntry(this.fileName, this.resourcePath);
                return;
            }
            ResponseCache.INSTANCE.getEntry(this.fileName, this.resourcePath, -1);
        }
    }

    @Override
    protected final void layoutContent() {
        if (this.source == null) {
            ImageSlot get = null;
            // putEntry may load the entry, whereas getEntry only reads one that already exists.
            if (this.reloadFlag) {
                get = ResponseCache.INSTANCE.putEntry(this.fileName, this.resourcePath, this.reloadFlag, this.frameIndex, 0);
            }
            else {
                get = ResponseCache.INSTANCE.getEntry(this.fileName, this.resourcePath, this.frameIndex);
            }
            // A cached image grows only the inner size; Widget.layout sees the change and rebuilds
            // x and y from it plus padding and border.
            if (get != null && get.hasImage()) {
                if (super.drawHeight < get.getImageHeight()) {
                    super.drawHeight = get.getImageHeight();
                }
                if (super.drawWidth < get.getImageWidth()) {
                    super.drawWidth = get.getImageWidth();
                }
                return;
            }
            // With no image yet, the outer size itself is raised to the placeholder's, so
            // paintContent has room to centre it. The inner size is unchanged, so layout does not
            // recompute x and y.
            if (super.y < Fonts.placeholder.getHeight()) {
                super.y = Fonts.placeholder.getHeight();
            }
            if (super.x < Fonts.placeholder.getWidth()) {
                super.x = Fonts.placeholder.getWidth();
            }
        }
        else {
            this.image = Fonts.createImage(this.source.getBytes(), 0, this.source.getBytes().length);
            if (super.drawHeight < this.image.getHeight()) {
                super.drawHeight = this.image.getHeight();
            }
            if (super.drawWidth < this.image.getWidth()) {
                super.drawWidth = this.image.getWidth();
            }
        }
    }

    public final void loadImage() {
        if (this.source != null) {
            this.image = Fonts.fromValue(this.source);
            return;
        }
        this.image = Fonts.fromResource(this.resourcePath);
    }

    @Override
    public final void moveBy(final int offset, final int growth) {
        // Moves right by offset plus half the growth and keeps the width, unlike Widget.moveBy, so
        // the image stays centred in the widened slot. Offset 10 with growth 6 moves posX by 13.
        super.posX += offset + growth / 2;
        super.pendingFlag = growth;
    }

    protected final void paintContent(final GraphicsWrapper graphicsWrapper) {
        ImageSlot entry = null;
        Object image;
        if (this.image == null) {
            entry = ResponseCache.INSTANCE.putEntry(this.fileName, this.resourcePath, this.reloadFlag, this.frameIndex, 0);
            if (entry == null || !entry.hasImage()) {
                // The placeholder is centred in the outer box: with x at 40 and a 16-pixel-wide
                // placeholder, it is drawn at posX + 12.
                graphicsWrapper.drawImage(Fonts.placeholder, super.posX + (super.x - Fonts.placeholder.getWidth()) / 2, super.posY + (super.y - Fonts.placeholder.getHeight()) / 2);
                return;
            }
            image = entry.getImage();
        }
        else {
            image = this.image;
        }
        // The caller's clip is saved so it can be restored after drawing clipped to this widget's
        // box.
        final int clipHeight = graphicsWrapper.getClipHeight();
        final int clipWidth = graphicsWrapper.getClipWidth();
        final int clipX = graphicsWrapper.getClipX();
        final int clipY = graphicsWrapper.getClipY();
        graphicsWrapper.clipRect(super.posX, super.posY, super.x, super.y);
        int posY = super.posY;
        // verticalAlign 2 centres, 32 or 64 bottom-aligns, and any other value keeps the top edge.
        // For example, y 40 and image height 20 with value 2 gives posY + 10.
        if (super.style.verticalAlign == 2) {
            posY += (super.y - ((Fonts)image).getHeight()) / 2;
        }
        else if (super.style.verticalAlign == 32 || super.style.verticalAlign == 64) {
            posY += super.y - ((Fonts)image).getHeight();
        }
        // horizontalAlign 4 draws at the left edge, 8 at the right edge, and any other value
        // centres.
        if (super.style.horizontalAlign == 4) {
            graphicsWrapper.drawImage((Fonts)image, super.posX, posY);
        }
        else if (super.style.horizontalAlign == 8) {
            graphicsWrapper.drawImage((Fonts)image, super.posX + (super.x - ((Fonts)image).getWidth()), posY);
        }
        else {
            graphicsWrapper.drawImage((Fonts)image, super.posX + (super.x - ((Fonts)image).getWidth()) / 2, posY);
        }
        graphicsWrapper.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
