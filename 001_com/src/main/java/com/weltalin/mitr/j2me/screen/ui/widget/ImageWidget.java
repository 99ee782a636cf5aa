package com.weltalin.mitr.j2me.screen.ui.widget;

import com.weltalin.mitr.display.Device;
import com.weltalin.mitr.display.GraphicsWrapper;
import com.weltalin.mitr.j2me.cache.MobiletManager2;
import com.weltalin.mitr.j2me.cache.ResourceCache;
import com.weltalin.mitr.j2me.screen.core.BinaryValue;
import com.weltalin.mitr.j2me.grid.ByteTag;

/**
 * Widget that shows one image. The image comes either from inline bytes (source) or from the
 * resource cache by fileName and resourcePath. padding defaults to 6.
 */
public final class ImageWidget extends Widget
{
    private String resourcePath;
    private String fileName;
    public static int instanceCount = 0;
    private boolean loaded = false;
    private boolean reloadFlag = false;
    private boolean pending = false;
    private BinaryValue source;
    public Device image;
    private int frameIndex;
    private int imageFlags;
    private ImageWidget parent;

    public ImageWidget(String fileName, final String resourcePath, final boolean reloadFlag) {
        this.fileName = null;
        this.source = null;
        this.image = null;
        this.frameIndex = 0;
        this.imageFlags = 0;
        this.parent = null;
        super.padding = 6;
        // A null fileName falls back to the application name, so cache lookups always have a key.
        if (fileName == null) {
            fileName = MobiletManager2.getAppName();
        }
        this.fileName = fileName;
        this.resourcePath = resourcePath;
        this.reloadFlag = reloadFlag;
    }

    public ImageWidget(final String resourcePath, final int minWidth, final int minHeight, final int alignment, final ByteTag style, final Object userData, final String name) {
        this.fileName = null;
        this.source = null;
        this.image = null;
        this.frameIndex = 0;
        this.imageFlags = 0;
        this.parent = null;
        super.padding = 6;
        this.fileName = MobiletManager2.getAppName();
        if (resourcePath != null) {
            this.resourcePath = resourcePath;
        }
        this.setMinSize(minWidth, minHeight);
        this.setAlignment(alignment);
        if (style != null) {
            this.setStyle(style);
        }
        // userData is always cleared to null here. The userData argument is not stored.
        this.setUserData(null);
        this.setName(name);
    }

    public ImageWidget(final String resourcePath) {
        this(null, resourcePath, false);
    }

    public ImageWidget(final int width, final int height, final ByteTag style, final String resourcePath, final String fileName) {
        // The width, height and style arguments are ignored. The size is fixed at a 15 by 11
        // minimum, and reloadFlag forces a cache load.
        this(resourcePath, 15, 11, 0, null, null, null);
        this.fileName = fileName;
        this.reloadFlag = true;
    }

    public ImageWidget(final BinaryValue binaryValue) {
        this.fileName = null;
        this.source = null;
        this.image = null;
        this.frameIndex = 0;
        this.imageFlags = 0;
        this.parent = null;
        super.padding = 6;
        this.source = binaryValue;
        if (this.fileName == null) {
            this.fileName = MobiletManager2.getAppName();
        }
    }

    public final void invalidate(final boolean reloadFlag) {
        this.reloadFlag = true;
    }

    /**
     * With a source, nothing happens. The index argument is not used.
     */
    public final void reloadImage(final int index) {
        if (this.source == null) {
            this.frameIndex = -1;
            ResourceCache.instance.get(this.fileName, this.resourcePath, this.frameIndex);
            if (this.frameIndex == 1) {
                ResourceCache.instance.remove(this.fileName, this.resourcePath);
                return;
            }
            ResourceCache.instance.get(this.fileName, this.resourcePath, -1);
        }
    }

    @Override
    protected final void layoutContent() {
        // Cached images grow only the content box (drawWidth and drawHeight). When the image is
        // missing, the outer size x and y is grown to fit the missing-image placeholder instead.
        if (this.source == null) {
            CacheEntry get = null;
            if (this.reloadFlag) {
                // reloadFlag selects load over get, which allows the cache to fetch the resource
                // rather than only looking it up.
                get = ResourceCache.instance.load(this.fileName, this.resourcePath, this.reloadFlag, this.frameIndex, 0);
            }
            else {
                get = ResourceCache.instance.get(this.fileName, this.resourcePath, this.frameIndex);
            }
            if (get != null && get.isLoaded()) {
                if (super.drawHeight < get.getHeight()) {
                    super.drawHeight = get.getHeight();
                }
                if (super.drawWidth < get.getWidth()) {
                    super.drawWidth = get.getWidth();
                }
                return;
            }
            if (super.y < Device.missingImage.getHeight()) {
                super.y = Device.missingImage.getHeight();
            }
            if (super.x < Device.missingImage.getWidth()) {
                super.x = Device.missingImage.getWidth();
            }
        }
        else {
            // Inline bytes are decoded on every layout and kept in image, which paintContent then
            // draws without using the cache.
            this.image = Device.fromBytes(this.source.getBytes(), 0, this.source.getBytes().length);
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
            this.image = Device.fromValue(this.source);
            return;
        }
        this.image = Device.fromResource(this.resourcePath);
    }

    @Override
    public final void moveBy(final int offset, final int growth) {
        // Unlike Widget.moveBy, the width stays the same. The widget shifts by half the growth,
        // centring it in the new space. For example, offset 10 and growth 6 move it by 13.
        super.posX += offset + growth / 2;
        super.pendingFlag = growth;
    }

    protected final void paintContent(final GraphicsWrapper graphicsWrapper) {
        CacheEntry entry = null;
        Object image;
        if (this.image == null) {
            entry = ResourceCache.instance.load(this.fileName, this.resourcePath, this.reloadFlag, this.frameIndex, 0);
            if (entry == null || !entry.isLoaded()) {
                // Centre the placeholder when the cached image is not ready yet.
                graphicsWrapper.drawImage(Device.missingImage, super.posX + (super.x - Device.missingImage.getWidth()) / 2, super.posY + (super.y - Device.missingImage.getHeight()) / 2);
                return;
            }
            image = entry.getImage();
        }
        else {
            image = this.image;
        }
        final int clipHeight = graphicsWrapper.getClipHeight();
        final int clipWidth = graphicsWrapper.getClipWidth();
        final int clipX = graphicsWrapper.getClipX();
        final int clipY = graphicsWrapper.getClipY();
        // Clip to the outer rectangle so an image larger than the widget is cropped. The caller's
        // clip is restored at the end.
        graphicsWrapper.clipRect(super.posX, super.posY, super.x, super.y);
        int posY = super.posY;
        // Vertical 2 centres the image, 32 or 64 bottom-aligns it, and anything else keeps it at
        // the top.
        if (super.style.verticalAlign == 2) {
            posY += (super.y - ((Device)image).getHeight()) / 2;
        }
        else if (super.style.verticalAlign == 32 || super.style.verticalAlign == 64) {
            posY += super.y - ((Device)image).getHeight();
        }
        // Horizontal 4 left-aligns, 8 right-aligns, and anything else centres.
        if (super.style.horizontalAlign == 4) {
            graphicsWrapper.drawImage((Device)image, super.posX, posY);
        }
        else if (super.style.horizontalAlign == 8) {
            graphicsWrapper.drawImage((Device)image, super.posX + (super.x - ((Device)image).getWidth()), posY);
        }
        else {
            graphicsWrapper.drawImage((Device)image, super.posX + (super.x - ((Device)image).getWidth()) / 2, posY);
        }
        graphicsWrapper.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
