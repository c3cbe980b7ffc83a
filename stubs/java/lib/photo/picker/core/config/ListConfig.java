package lib.photo.picker.core.config;

/**
 * Stand-in for the maker's image picker (not available here): how the picture list looks and what
 * it offers. The stand-in's list shows pictures only, one at a time, under the given title.
 */
public class ListConfig {
    public final boolean multiSelect;
    public final String title;

    private ListConfig(Builder builder) {
        multiSelect = builder.multiSelect;
        title = builder.title;
    }

    public static class Builder {
        private boolean multiSelect;
        private String title;

        public Builder multiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
            return this;
        }

        public Builder showCamera(boolean showCamera) {
            return this;
        }

        public Builder titleBgColor(int color) {
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder confirmTextColor(int color) {
            return this;
        }

        public Builder confirmBgColor(int color) {
            return this;
        }

        public Builder supportVideo(boolean supportVideo) {
            return this;
        }

        public Builder showPreview(boolean showPreview) {
            return this;
        }

        public Builder singleCropMode(int mode) {
            return this;
        }

        public ListConfig build() {
            return new ListConfig(this);
        }
    }
}
