// Stand-in for io.github.inflationx.calligraphy3.CalligraphyConfig (the library can't be had here):
// the default font asset path and the attribute a view may name its own font asset with.
package io.github.inflationx.calligraphy3;

public final class CalligraphyConfig {
    final String defaultFontPath;
    final int fontAttrId;

    private CalligraphyConfig(Builder builder) {
        this.defaultFontPath = builder.defaultFontPath;
        this.fontAttrId = builder.fontAttrId;
    }

    public static final class Builder {
        private String defaultFontPath;
        private int fontAttrId;

        public Builder setDefaultFontPath(String path) {
            this.defaultFontPath = path;
            return this;
        }

        public Builder setFontAttrId(int attrId) {
            this.fontAttrId = attrId;
            return this;
        }

        public CalligraphyConfig build() {
            return new CalligraphyConfig(this);
        }
    }
}
