/*
 * Scales page sizes for display from a reference size fitted into a maximum box. The constructor
 * runs initialize once, which fits viewSize and originalSize under the FitPolicy and stores width
 * and height scale factors. calculateSize then applies those factors to any page, or fits the page
 * straight into maxSize when fitToBounds is set.
 */
package pdfview;

import com.shockwave.pdfium.util.Size;

import app.geometry.Size2;

public class PageSizeCalculator {

    private final Size viewSize;
    private final Size originalSize;
    private final Size maxSize;

    private float widthScale;
    private float heightScale;

    private boolean fitToBounds;
    private FitPolicy fitPolicy;
    private Size2 fitSize;
    private Size2 scaledSize;

    public PageSizeCalculator(FitPolicy fitPolicy, Size viewSize, Size originalSize, Size maxSize, boolean fitToBounds) {
        this.fitPolicy = fitPolicy;
        this.viewSize = viewSize;
        this.originalSize = originalSize;
        this.maxSize = maxSize;
        this.fitToBounds = fitToBounds;

        initialize();
    }

    private void initialize() {
        // default shares the WIDTH branch. heightScale stays 0 for WIDTH and widthScale stays 0
        // for HEIGHT; calculateSize computes with the unset one but never uses the result.
        switch (fitPolicy) {
            default:
            case WIDTH:
            {
                // Example: viewSize 1000x2000 and max width 500 give scaledSize 500x1000 and
                // widthScale 0.5, so an 800x400 originalSize fits to 400x200.
                scaledSize = fitWidth(viewSize, maxSize.getWidth());
                widthScale = scaledSize.getWidth() / (float) viewSize.getWidth();
                fitSize = fitWidth(originalSize, originalSize.getWidth() * widthScale);
                break;
            }
            case HEIGHT:
            {
                fitSize = fitHeight(originalSize, maxSize.getHeight());
                heightScale = fitSize.getHeight() / (float) originalSize.getHeight();
                scaledSize = fitHeight(viewSize, viewSize.getHeight() * heightScale);
                break;
            }
            case BOTH:
            {
                // BOTH fits viewSize into the whole max box and carries that width ratio over to
                // originalSize. It takes heightScale from the fitted originalSize, then refits
                // viewSize with it to get widthScale.
                Size2 fittedToWidth = fitBoth(viewSize, maxSize.getWidth(), maxSize.getHeight());
                float factor = fittedToWidth.getWidth() / (float) viewSize.getWidth();
                fitSize = fitBoth(originalSize, originalSize.getWidth() * factor, maxSize.getHeight());
                heightScale = fitSize.getHeight() / (float) originalSize.getHeight();
                scaledSize = fitBoth(viewSize, maxSize.getWidth(), viewSize.getHeight() * heightScale);
                widthScale = scaledSize.getWidth() / (float) viewSize.getWidth();
                break;
            }
        }
    }

    private Size2 fitBoth(Size size, float maxWidth, float maxHeight) {
        // Example: a 400x200 size in a 300x100 box gives height 150, which is too tall, so the
        // width becomes 200 and the result is 200x100.
        float aspect = size.getWidth() / (float) size.getHeight();
        float height = (float) Math.floor(maxWidth / aspect);
        if (height > maxHeight) {
            maxWidth = (float) Math.floor(maxHeight * aspect);
        } else {
            maxHeight = height;
        }
        return new Size2(maxWidth, maxHeight);
    }

    private Size2 fitHeight(Size size, float height) {
        float width = size.getWidth();
        // Here aspect is height over width, so width = floor(height / aspect); a 200x400 size at
        // height 100 gives 50x100.
        float aspect = size.getHeight() / (float) width;
        width = (float) Math.floor(height / aspect);
        return new Size2(width, height);
    }

    private Size2 fitWidth(Size size, float width) {
        float aspect = size.getWidth() / (float) size.getHeight();
        float height = (float) Math.floor(width / aspect);
        return new Size2(width, height);
    }

    public Size2 calculateSize(Size originalPageSize)
    {
        // Empty or negative pages return 0x0, which also keeps the aspect divisions from seeing a
        // zero side.
        if (originalPageSize.getWidth() <= 0 || originalPageSize.getHeight() <= 0)
        {
            return new Size2(0f, 0f);
        }

        // With fitToBounds, each page is fitted into maxSize itself instead of being scaled by the
        // reference factors.
        final float width = fitToBounds ? maxSize.getWidth() : originalPageSize.getWidth() * widthScale;
        final float height = fitToBounds ? maxSize.getHeight() : originalPageSize.getHeight() * heightScale;

        switch (fitPolicy)
        {
            case HEIGHT:
            {
                return fitHeight(originalPageSize, height);
            }
            case BOTH:
            {
                return fitBoth(originalPageSize, width, height);
            }
            default:
            {
                return fitWidth(originalPageSize, width);
            }
        }
    }

    public Size2 getFitSize() {
        return fitSize;
    }

    public Size2 getScaledSize() {
        return scaledSize;
    }
}
