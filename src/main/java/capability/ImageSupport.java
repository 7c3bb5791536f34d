/*
 * Renders an image-support element with a fixed Default screen orientation, plus resize and
 * resolution children built from the two levels passed in. Equality, hashing and the string form
 * use only those two levels.
 */
package capability;

public final class ImageSupport {
    private final int imageResizeLevel;
    private final int imageQualityLevel;
    private final String screenOrientations;
    private final LevelSupport resize;
    private final LevelSupport resolution;

    public ImageSupport(int imageResizeLevel, int imageQualityLevel) {
        this.imageResizeLevel = imageResizeLevel;
        this.imageQualityLevel = imageQualityLevel;
        this.screenOrientations = "Default";
        // Mask 1 forces LevelSupport's supported flag to true, so both children always report
        // supported while keeping the given level.
        this.resize = new LevelSupport(false, imageResizeLevel, 1, null);
        this.resolution = new LevelSupport(false, imageQualityLevel, 1, null);
    }

    public final String toXml() {
        // For example, ImageSupport(3, 5) yields resize supported true level 3 and resolution
        // supported true level 5.
        return "<image-support screen-orientations=\"" + this.screenOrientations + "\"><resize supported=\"" + this.resize.isSupported() + "\" level=\"" + this.resize.getLevel() + "\"/><resolution supported=\"" + this.resolution.isSupported() + "\" level=\"" + this.resolution.getLevel() + "\"/></image-support>";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ImageSupport)) {
            return false;
        }
        ImageSupport imageSupport = (ImageSupport) other;
        if (this.imageResizeLevel != imageSupport.imageResizeLevel) {
            return false;
        }
        return this.imageQualityLevel == imageSupport.imageQualityLevel;
    }

    @Override
    public int hashCode() {
        // With levels 3 and 5 the hash is 3 * 31 + 5 = 98.
        return (Integer.hashCode(this.imageResizeLevel) * 31) + Integer.hashCode(this.imageQualityLevel);
    }

    @Override
    public String toString() {
        return "ImageSupport(imageResizeLvel=" + this.imageResizeLevel + ", imageQualityLevel=" + this.imageQualityLevel + ")";
    }
}
