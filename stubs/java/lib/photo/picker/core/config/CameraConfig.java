package lib.photo.picker.core.config;

/** Stand-in for the maker's image picker (not available here): how to take a photo. */
public class CameraConfig {
    public final boolean needCrop;

    private CameraConfig(Builder builder) {
        needCrop = builder.needCrop;
    }

    public static class Builder {
        private boolean needCrop;

        public Builder needCrop(boolean needCrop) {
            this.needCrop = needCrop;
            return this;
        }

        public CameraConfig build() {
            return new CameraConfig(this);
        }
    }
}
