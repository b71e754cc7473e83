/*
 * Packs 16×16 face paints into a 512×512 region that is reserved inside the block atlas, writing
 * their pixels straight into the atlas GPU texture at every mip level and returning sprites that
 * point at those cells. A caller asks sprite(); on a miss the pixel key is queued in pending and
 * null comes back. tick() then drains the queue through flush(), which takes a free cell or evicts
 * the least recently used one, and afterwards marks the waiting sections (or, after an eviction,
 * all sections) for re-meshing. version changes whenever cell contents change or the atlas is
 * reset, so keys built from it go stale. When the block atlas gets a new texture object,
 * everything is reset and the region is reserved again.
 */
package snownee.spacefold.client.paint;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

import snownee.spacefold.SpaceFold;
import snownee.spacefold.mixin.client.TextureAtlasSpriteInvoker;
import snownee.spacefold.paint.FacePaint;

public final class PaintAtlas {
    /**
     * Name of the stitched region that hosts all cells; every sprite created here reuses this same
     * name for its contents.
     */
    private static final Identifier RESERVED = SpaceFold.id("block/paint_slots");

    private static final int SIZE = 16;
    private static final int PAD = 1;
    /**
     * Each cell is 18 pixels square: the 16-pixel paint plus a 1-pixel ring on every side.
     */
    private static final int STRIDE = SIZE + 2 * PAD;
    private static final int RESERVED_SIZE = 512;
    /**
     * Integer division gives 512 / 18 = 28, so 504 pixels are used per row and the last 8 pixels
     * on the right and bottom stay unused.
     */
    private static final int COLUMNS = RESERVED_SIZE / STRIDE; // 28
    private static final int SLOTS = COLUMNS * COLUMNS; // 784

    private static final PaintAtlas INSTANCE = new PaintAtlas();

    /**
     * Keyed by pixel content, so equal paints share one cell. Entries are added only after their
     * sprite is set, so a lookup from another thread never sees a half-built slot.
     */
    private final Map<PixelKey, Slot> slots = new ConcurrentHashMap<>();
    /**
     * Keys requested by sprite() but not placed yet; flush() drains them.
     */
    private final Set<PixelKey> pending = ConcurrentHashMap.newKeySet();
    /**
     * Packed section positions whose meshes were built while a sprite was still missing.
     */
    private final Set<Long> dirtySections = ConcurrentHashMap.newKeySet();
    /**
     * Cell index to slot; index i sits at column i % 28, row i / 28. It holds the same slots as
     * the map, which allocate() scans for free and old cells.
     */
    private final @Nullable Slot[] grid = new Slot[SLOTS];
    private volatile int version;
    /**
     * Set when a cell is evicted, because any section may still reference the evicted cell's UVs.
     */
    private boolean fullRemesh;
    /**
     * Advances once per tick and serves as the timestamp for least-recently-used eviction.
     */
    private long tickCounter;

    private boolean ready;
    private @Nullable GpuTexture texture;
    /**
     * Atlas pixel coordinates of the reserved region's top-left corner, derived from its UVs in
     * reserve().
     */
    private int baseX;
    private int baseY;
    private int atlasWidth;
    private int atlasHeight;
    private int mipLevels;

    private PaintAtlas() {
    }

    public static PaintAtlas get() {
        return INSTANCE;
    }

    /**
     * Nearest-neighbour resampling: each target pixel copies source pixel (x*sw/width,
     * y*sh/height), clamped to the source bounds. For an 18 to 9 shrink, target x takes source 2x.
     */
    private static NativeImage downsample(NativeImage src, int width, int height) {
        var dst = new NativeImage(width, height, true);
        int sw = src.getWidth(), sh = src.getHeight();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                dst.setPixel(x, y, src.getPixel(Math.min(sw - 1, x * sw / width), Math.min(sh - 1, y * sh / height)));
            }
        }
        return dst;
    }

    public int version() {
        return this.version;
    }

    /**
     * Builds a new key each call, hashing all 256 pixels. A hit refreshes lastUse so the cell
     * survives eviction. A miss returns null and leaves placement to a later tick().
     */
    public @Nullable TextureAtlasSprite sprite(FacePaint paint) {
        var key = new PixelKey(paint.pixels());
        var slot = this.slots.get(key);
        if (slot != null) {
            slot.lastUse = this.tickCounter;
            return slot.sprite;
        }
        this.pending.add(key);
        return null;
    }

    public void markSection(BlockPos pos) {
        // Ignored until reserve() succeeds, since no upload can happen before then; reset() clears
        // the set again.
        if (this.ready) {
            this.dirtySections.add(SectionPos.asLong(pos));
        }
    }

    public void tick() {
        // While the texture manager holds no block TextureAtlas, nothing is reserved and the
        // counter does not advance.
        if (!(Minecraft
                .getInstance()
                .getTextureManager()
                .getTexture(TextureAtlas.LOCATION_BLOCKS) instanceof TextureAtlas atlas)) {
            return;
        }
        GpuTexture texture;
        // If the atlas texture cannot be obtained yet, this tick is skipped and the next one tries
        // again.
        try {
            texture = atlas.getTexture();
        } catch (IllegalStateException e) {
            return;
        }
        // A different texture object means the atlas was rebuilt, so every cell, sprite and queued
        // key belongs to the old one. If the region is missing, texture is cleared so the next
        // tick retries.
        if (texture != this.texture) {
            reset();
            this.texture = texture;
            if (!reserve(atlas, texture)) {
                this.texture = null;
                return;
            }
        }
        this.tickCounter++;
        // Flushes only when something is queued, and re-meshes only when at least one cell was
        // actually placed.
        if (this.ready && !this.pending.isEmpty() && flush()) {
            // After an eviction, the sections still drawing the evicted paint are unknown, so
            // every section is re-meshed and the per-section list is dropped.
            if (this.fullRemesh) {
                this.fullRemesh = false;
                this.dirtySections.clear();
                PaintClientHooks.markAllDirty();
            } else {
                // Each section is removed as it is marked, so one a chunk thread marks meanwhile
                // waits for the next upload.
                for (var section : this.dirtySections) {
                    this.dirtySections.remove(section);
                    PaintClientHooks.markSectionDirty(SectionPos.x(section), SectionPos.y(section), SectionPos.z(
                            section));
                }
            }
        }
    }

    /**
     * Rebuilds the region as an image from each slot's 16×16 content, not from the GPU. Padding
     * rings are not written, and the layout matches the texture's. It throws while no region is
     * reserved.
     */
    public void export(Path path) throws IOException {
        if (!this.ready) {
            throw new IOException("Paint atlas is not ready yet");
        }
        try (var all = new NativeImage(RESERVED_SIZE, RESERVED_SIZE, true)) {
            for (var slot : this.grid) {
                if (slot == null || slot.image == null) {
                    continue;
                }
                // slot.x - baseX is column*18, and PAD skips the ring. Index 29 is column 1, row
                // 1, so ox = oy = 18 + 1 = 19.
                int ox = slot.x - this.baseX + PAD, oy = slot.y - this.baseY + PAD;
                for (int y = 0; y < SIZE; y++) {
                    for (int x = 0; x < SIZE; x++) {
                        all.setPixel(ox + x, oy + y, slot.image.getPixel(x, y));
                    }
                }
            }
            all.writeToFile(path);
        }
    }

    /**
     * Closes every sprite and drops all state. Bumping version makes geometry keys and item
     * arguments built against the old texture compare unequal.
     */
    private void reset() {
        for (var slot : this.grid) {
            if (slot != null && slot.sprite != null) {
                slot.sprite.close();
            }
        }
        this.slots.clear();
        this.pending.clear();
        this.dirtySections.clear();
        Arrays.fill(this.grid, null);
        this.fullRemesh = false;
        this.ready = false;
        this.version++;
    }

    private boolean reserve(TextureAtlas atlas, GpuTexture texture) {
        var reserved = atlas.getSprite(RESERVED);
        // A looked-up sprite with some other name means the reserved region was not stitched into
        // this atlas.
        if (!reserved.contents().name().equals(RESERVED)) {
            SpaceFold.LOGGER.warn("Paint atlas region {} is not stitched", RESERVED);
            return false;
        }
        this.atlasWidth = texture.getWidth(0);
        this.atlasHeight = texture.getHeight(0);
        this.mipLevels = texture.getMipLevels();
        // UV times atlas size gives the pixel, and rounding absorbs float error; for example, u0 =
        // 0.25 in a 2048-wide atlas gives baseX = 512.
        this.baseX = Math.round(reserved.getU0() * this.atlasWidth);
        this.baseY = Math.round(reserved.getV0() * this.atlasHeight);
        this.ready = true;
        return true;
    }

    /**
     * Each key is removed before it is handled, so a key another thread re-adds meanwhile stays
     * queued. Keys already placed are skipped. If allocate() finds no cell, the loop stops and any
     * keys not yet visited stay pending.
     */
    private boolean flush() {
        boolean changed = false;
        for (var key : this.pending) {
            this.pending.remove(key);
            if (this.slots.containsKey(key)) {
                continue;
            }
            int index = allocate();
            if (index < 0) {
                break;
            }
            var slot = new Slot(index, cellX(index), cellY(index), key);
            // write() must run first: it fills slot.image, which createSprite() wraps.
            write(slot);
            slot.sprite = createSprite(slot);
            slot.lastUse = this.tickCounter;
            this.slots.put(key, slot);
            this.grid[index] = slot;
            changed = true;
        }
        if (changed) {
            // Bumped once per flush that placed anything, so geometry keys built earlier no longer
            // match.
            this.version++;
        }
        return changed;
    }

    /**
     * Returns the first empty cell. Otherwise it evicts the slot with the smallest lastUse; ties
     * go to the lowest index because of the strict comparison. When the grid is full an eviction
     * always succeeds, so -1 is returned only with zero cells.
     */
    private int allocate() {
        for (int i = 0; i < SLOTS; i++) {
            if (this.grid[i] == null) {
                return i;
            }
        }
        int lru = -1;
        long oldest = Long.MAX_VALUE;
        for (int i = 0; i < SLOTS; i++) {
            var slot = this.grid[i];
            if (slot != null && slot.lastUse < oldest) {
                oldest = slot.lastUse;
                lru = i;
            }
        }
        if (lru < 0) {
            return -1;
        }
        var evicted = Objects.requireNonNull(this.grid[lru]);
        this.slots.remove(evicted.key);
        if (evicted.sprite != null) {
            evicted.sprite.close();
        }
        this.grid[lru] = null;
        this.fullRemesh = true;
        return lru;
    }

    private int cellX(int index) {
        // Index 29 gives 29 % 28 = 1, so baseX + 18; cellY gives 29 / 28 = 1, so baseY + 18.
        return this.baseX + index % COLUMNS * STRIDE;
    }

    private int cellY(int index) {
        return this.baseY + index / COLUMNS * STRIDE;
    }

    private void write(Slot slot) {
        // Pixels are row-major: pixel (x, y) is at x + y*16. The 16×16 copy is kept on the slot
        // for createSprite() and export().
        int[] pixels = slot.key.pixels;
        var content = new NativeImage(SIZE, SIZE, true);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                content.setPixel(x, y, pixels[x + y * SIZE]);
            }
        }
        slot.image = content;
        // PAD ring replicates the edge pixels; each mip level gets the padded
        // block downsampled to its size.
        var physical = new NativeImage(STRIDE, STRIDE, true);
        for (int y = 0; y < STRIDE; y++) {
            // Clamping repeats the edge rows: y = 0 reads row 0 and y = 17 reads row 15. Filtering
            // and mip blending then pull in the paint's own edge rather than a neighbouring cell.
            int sy = Math.max(0, Math.min(SIZE - 1, y - PAD));
            for (int x = 0; x < STRIDE; x++) {
                int sx = Math.max(0, Math.min(SIZE - 1, x - PAD));
                physical.setPixel(x, y, content.getPixel(sx, sy));
            }
        }
        // Both cell edges are shifted, so rounding stays consistent with neighbouring cells. For
        // slot.x = 18: level 1 gives 9 to 18 (width 9), level 2 gives 4 to 9 (width 5), and level
        // 5 gives 0 to 1 (width 1).
        for (int level = 0; level < this.mipLevels; level++) {
            int x0 = slot.x >> level, y0 = slot.y >> level;
            int x1 = (slot.x + STRIDE) >> level, y1 = (slot.y + STRIDE) >> level;
            int width = x1 - x0, height = y1 - y0;
            // At deep levels both edges can shift to the same pixel, as 18 and 36 do at level 6
            // (both 0); those levels are skipped.
            if (width <= 0 || height <= 0) {
                continue;
            }
            // Only level 0 matches 18×18 and writes the padded image directly; resized copies are
            // closed after the upload.
            var image = (width == STRIDE && height == STRIDE) ? physical : downsample(physical, width, height);
            RenderSystem.getDevice().createCommandEncoder().writeToTexture(
                    Objects.requireNonNull(this.texture),
                    image,
                    level,
                    0,
                    x0,
                    y0,
                    width,
                    height,
                    0,
                    0);
            if (image != physical) {
                image.close();
            }
        }
        physical.close();
    }

    /**
     * Passes the atlas size and the cell origin through the mixin invoker, so the sprite's UVs
     * address this cell within the whole block atlas.
     */
    private TextureAtlasSprite createSprite(Slot slot) {
        var contents = new SpriteContents(RESERVED, new FrameSize(SIZE, SIZE), Objects.requireNonNull(slot.image));
        return TextureAtlasSpriteInvoker.spacefold$create(TextureAtlas.LOCATION_BLOCKS,
                contents,
                this.atlasWidth,
                this.atlasHeight,
                slot.x,
                slot.y,
                PAD);
    }

    /**
     * x and y are absolute atlas pixels of the cell's top-left padding corner.
     */
    private static final class Slot {
        final int index;
        final int x;
        final int y;
        final PixelKey key;
        @Nullable TextureAtlasSprite sprite;
        @Nullable NativeImage image;
        /**
         * Volatile because sprite() writes it on lookup, while allocate() reads it during
         * eviction.
         */
        volatile long lastUse;

        Slot(int index, int x, int y, PixelKey key) {
            this.index = index;
            this.x = x;
            this.y = y;
            this.key = key;
        }
    }

    /**
     * Equality is by array content, and the hash is computed once at construction. The array must
     * not change afterwards, or map and set lookups would miss.
     */
    static final class PixelKey {
        final int[] pixels;
        private final int hash;

        PixelKey(int[] pixels) {
            this.pixels = pixels;
            this.hash = Arrays.hashCode(pixels);
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof PixelKey other && Arrays.equals(this.pixels, other.pixels);
        }

        @Override
        public int hashCode() {
            return this.hash;
        }
    }
}
