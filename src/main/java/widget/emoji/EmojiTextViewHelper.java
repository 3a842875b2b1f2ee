package widget.emoji;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.core.util.Preconditions;
import androidx.emoji2.text.EmojiCompat;

/**
 * A helper class for adding emoji support to any standard TextView subclass such as Button, Switch,
 * etc. It wraps the input filters of the TextView with an EmojiInputFilter and its transformation
 * method with an EmojiTransformationMethod.
 * <br><br>
 * To wrap the filter(s) with emoji support, you can use the following method:
 * <code>
 *     textView.setFilters(helper.filterInputs(textView.getFilters()));
 * </code>
 *
 */
public final class EmojiTextViewHelper {

    private final EmojiHelperBase helper;

    /**
     * Instantiates an instance of EmojiTextViewHelper.
     *
     * @param textView  TextView instance to add emoji capability, cannot be {@code null}.
     * @param enabled when false, emoji support is skipped as long as EmojiCompat is not configured.
     */
    public EmojiTextViewHelper(TextView textView, boolean enabled) {
        Preconditions.checkNotNull(textView, "textView cannot be null");
        // The flag picks the helper, not the starting state; both helpers start enabled. With
        // false, every change is deferred until EmojiCompat.isConfigured() returns true.
        if (!enabled) {
            helper = new EmojiCompatGuardHelper(textView);
        } else {
            helper = new EmojiInputHelper(textView);
        }
    }

    /**
     * Returns a new InputFilter array that wraps input array with EmojiInputFilter. If
     * EmojiInputFilter is already attached returns the given input filter array. When disabled,
     * EmojiInputFilter instances are removed instead.
     *
     * @param filters filters to wrap with, cannot be {@code null}.
     * @return {@link InputFilter} array wrapping {@code filters} with EmojiInputFilter.
     */
    public InputFilter[] filterInputs(InputFilter[] filters) {
        return helper.filterInputs(filters);
    }

    /**
     * Returns the enabled state of the EmojiInputFilter.  Defaults to {@code true}.
     *
     * @return  {@code true} if the EmojiInputFilter is enabled.
     */
    public boolean isEnabled() {
        return helper.isEnabled();
    }

    /**
     * Re-applies the transformation method of the TextView when {@code enabled} is {@code true};
     * otherwise does nothing.
     *
     * @param enabled if {@code true} the transformation method is updated
     */
    public void setEnabled(boolean enabled) {
        helper.setEnabled(enabled);
    }

    /**
     * Sets the enabled state and updates the transformation method and the input filters of the
     * TextView accordingly.
     *
     * @param enabled if {@code false}  the underlying transformation method will not be wrapped
     */
    public void setTransformationEnabled(boolean enabled) {
        helper.setTransformationEnabled(enabled);
    }

    /**
     * Simple helper class to encapsulate Transformation method update and InputFilter update.
     */
    abstract static class EmojiHelperBase {
        abstract InputFilter[] filterInputs(InputFilter[] filters);

        public abstract boolean isEnabled();

        abstract void setEnabled(boolean enabled);

        abstract void setTransformationEnabled(boolean enabled);
    }

    /**
     * Helper class that leaves the TextView untouched as long as EmojiCompat is not configured.
     */
    private static class EmojiCompatGuardHelper extends EmojiHelperBase {
        /**
         * The guard wraps a full helper so that a state stored before configuration is still
         * applied by later calls.
         */
        private final EmojiInputHelper inputHelper;

        EmojiCompatGuardHelper(TextView textView) {
            inputHelper = new EmojiInputHelper(textView);
        }

        /**
         * Returns the state of emoji availability.
         *
         * @return {@code false} if EmojiCompat is configured
         */
        private boolean isEmojiUnavailable() {
            return !EmojiCompat.isConfigured();
        }

        @Override
        InputFilter[] filterInputs(InputFilter[] filters) {
            // Configuration is checked on every call and never cached, so emoji support takes
            // effect as soon as EmojiCompat is configured.
            if (isEmojiUnavailable()) {
                // if emoji is not available don't add the emoji filter
                return filters;
            }
            return inputHelper.filterInputs(filters);
        }

        @Override
        public boolean isEnabled() {
            return inputHelper.isEnabled();
        }

        @Override
        void setEnabled(boolean enabled) {
            if (isEmojiUnavailable()) {
                // nothing to update while emoji is not available
                return;
            }
            inputHelper.setEnabled(enabled);
        }

        @Override
        void setTransformationEnabled(boolean enabled) {
            // While EmojiCompat is unconfigured, only the flag changes. The TextView's
            // transformation method and filters are left as they are.
            if (isEmojiUnavailable()) {
                // only store the state while emoji is not available
                inputHelper.setEnabledState(enabled);
            } else {
                inputHelper.setTransformationEnabled(enabled);
            }
        }
    }

    /**
     * Default helper class to update transformation method or input filter.
     */
    private static class EmojiInputHelper extends EmojiHelperBase {
        private final TextView textView;
        private final EmojiInputFilter emojiFilter;
        /**
         * Starts true. It is changed only by setTransformationEnabled and setEnabledState, never
         * by setEnabled.
         */
        private boolean enabled;

        EmojiInputHelper(TextView textView) {
            this.textView = textView;
            this.enabled = true;
            this.emojiFilter = new EmojiInputFilter(textView);
        }

        /**
         * Checks whether the EmojiInputFilter instance is already added as a filter or not.
         *
         * @param filters filters array
         * @return returns {@code filters} if the emoji filter is already present, otherwise a new
         * filters array with the emoji filter added
         */
        private InputFilter[] addEmojiFilter(InputFilter[] filters) {
            // The match is by identity, so only this helper's own filter counts. For example [A,
            // B] becomes [A, B, emoji], and calling again returns that same array.
            int numFilters = filters.length;
            for (int i = 0; i < numFilters; ++i) {
                final InputFilter inputFilter = filters[i];
                if (inputFilter == this.emojiFilter) {
                    return filters;
                }
            }

            InputFilter[] newFilters = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, newFilters, 0, numFilters);
            newFilters[numFilters] = emojiFilter;
            return newFilters;
        }

        /**
         * Finds all instances of EmojiInputFilter instances from array of input filters.
         *
         * @param filters filters to wrap with
         * @return {@link SparseArray} type of array with instances of EmojiInputFilter.
         */
        private SparseArray findEmojiFilters(InputFilter[] filters) {
            // Removal matches by type, so it drops every EmojiInputFilter, including instances
            // that other helpers added.
            SparseArray indices = new SparseArray(1);
            for (int i = 0; i < filters.length; i++) {
                InputFilter filter = filters[i];
                if (filter instanceof EmojiInputFilter) {
                    indices.put(i, filter);
                }
            }
            return indices;
        }

        /**
         * Removes any EmojiInputFilter instances from {@code filters} array.
         *
         * @param filters filters array to wrap with, cannot be {@code null}
         * @return  new InputFilter array that wraps filters, does not contain any EmojiInputFilter
         *          instances.
         */
        private InputFilter[] removeEmojiFilters(InputFilter[] filters) {
            final SparseArray emojiFilters = findEmojiFilters(filters);
            // When nothing is removed, the same array is returned rather than a copy.
            if (emojiFilters.size() == 0) {
                return filters;
            }

            // i walks the input and pos walks the output. For example [A, E, B] with E at index 1
            // gives a size of 3 - 1 = 2 and the result [A, B].
            final int newSize = filters.length;
            final InputFilter[] newFilters = new InputFilter[filters.length
                    - emojiFilters.size()];
            for (int i = 0, pos = 0; i < newSize; i++) {
                if (emojiFilters.indexOfKey(i) >= 0) {
                    continue;
                }
                newFilters[pos] = filters[i];
                pos++;
            }
            return newFilters;
        }

        /**
         * @param transformationMethod transformation method to unwrap
         * @return returns the wrapped transformation method if it is an instance of {@link
         * EmojiTransformationMethod}
         */
        private TransformationMethod unwrapTransformation(
                TransformationMethod transformationMethod) {
            // if transformationMethod is already an EmojiCompat method, unwrap it
            if (transformationMethod instanceof EmojiTransformationMethod) {
                // Only one level of wrapping is removed.
                return ((EmojiTransformationMethod) transformationMethod).getOriginalTransformationMethod();
            }
            return transformationMethod;
        }

        private void applyFilters() {
            // update input filters based on the enabled state
            final InputFilter[] inputFilters = this.textView.getFilters();
            final InputFilter[] result = filterInputs(inputFilters);
            this.textView.setFilters(result);
        }

        /**
         * Wraps the given {@link TransformationMethod} with our implementation, {@link
         * EmojiTransformationMethod}.
         *
         * @param transformationMethod transformation method instance to wrap, can be null.
         * @return if {@code transformationMethod} is not an instance of {@code EmojiCompat} and not
         *      an instance of {@code PasswordTransformationMethod} then returns an instance of
         *      {@link EmojiTransformationMethod} that wraps {@code transformationMethod}. When
         *      {@code transformationMethod} is an instance {@link EmojiTransformationMethod} or
         *      {@link PasswordTransformationMethod} returns directly {@code transformationMethod}.
         */
        private TransformationMethod wrapTransformation(
                TransformationMethod transformationMethod) {
            if (transformationMethod instanceof EmojiTransformationMethod) {
                // we are already wrapped, return
                return transformationMethod;
            } else if (transformationMethod instanceof PasswordTransformationMethod) {
                // if developer sets the transformation to the password, no need to wrap.
                return transformationMethod;
            }
            // careful! transformationMethod can be null (this is valid)
            return new EmojiTransformationMethod(transformationMethod);
        }

        @Override
        InputFilter[] filterInputs(InputFilter[] filters) {
            // When disabled, the filter is actively removed rather than just not added, so a
            // filter attached earlier is dropped.
            if (!enabled) {
                return removeEmojiFilters(filters);
            }
            return addEmojiFilter(filters);
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        void setEnabled(boolean enabled) {
            // false does nothing. true re-resolves using the stored flag, so if that flag is false
            // the transformation is unwrapped.
            if (enabled) {
                updateTransformation();
            }
        }

        @Override
        void setTransformationEnabled(boolean enabled) {
            // The flag must be set before both updates, because resolveTransformation and
            // filterInputs both read it.
            this.enabled = enabled;
            // update the underlying transformation method, based on the enabled state
            updateTransformation();
            // update input filters based on the enabled state
            applyFilters();
        }

        /**
         * Changes the flag without touching the TextView. The guard helper uses this while
         * EmojiCompat is unconfigured.
         */
        void setEnabledState(boolean enabled) {
            this.enabled = enabled;
        }

        void updateTransformation() {
            // update transformation method based on the enabled state
            final TransformationMethod transformationMethod =
                    resolveTransformation(this.textView.getTransformationMethod());
            this.textView.setTransformationMethod(transformationMethod);
        }

        TransformationMethod resolveTransformation(TransformationMethod transformationMethod) {
            if (enabled) {
                return wrapTransformation(transformationMethod);
            } else {
                return unwrapTransformation(transformationMethod);
            }
        }
    }

}
