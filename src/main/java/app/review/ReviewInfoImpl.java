/*
 * Immutable value carrying the confirmation PendingIntent and the no-op flag, with equality,
 * hashing and a string form built from both fields.
 */
package app.review;

import android.app.PendingIntent;

final class ReviewInfoImpl extends ReviewInfo {

    private final PendingIntent pendingIntent;
    private final boolean noOpFlag;

    /**
     * A null intent is rejected here, so equals, hashCode and toString can dereference it without
     * checks.
     */
    ReviewInfoImpl(PendingIntent pendingIntent, boolean noOpFlag) {
        if (pendingIntent != null) {
            this.pendingIntent = pendingIntent;
            this.noOpFlag = noOpFlag;
            return;
        }
        throw new NullPointerException("Null pendingIntent");
    }

    @Override
    final PendingIntent getPendingIntent() {
        return this.pendingIntent;
    }

    @Override
    final boolean isNoOp() {
        return this.noOpFlag;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Compares against any ReviewInfo through its getters, not only instances of this class.
        if (obj instanceof ReviewInfo) {
            ReviewInfo otherReviewInfo = (ReviewInfo) obj;
            if (this.pendingIntent.equals(otherReviewInfo.getPendingIntent())
                    && this.noOpFlag == otherReviewInfo.isNoOp()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Mixes the intent hash with 1000003, then XORs 1231 for true or 1237 for false, the same
        // values as Boolean.hashCode.
        return (((this.pendingIntent.hashCode() ^ 1000003) * 1000003)
                ^ (this.noOpFlag ? 1231 : 1237));
    }

    @Override
    public final String toString() {
        String pendingIntentString = pendingIntent.toString();
        // The capacity is the intent text length plus 55 for the fixed text; it is only a size
        // hint, and the builder grows if needed.
        return new StringBuilder(String.valueOf(pendingIntentString).length() + 55)
                .append("ReviewInfo{pendingIntent=")
                .append(pendingIntentString)
                .append(", isNoOp=")
                .append(noOpFlag)
                .append("}")
                .toString();
    }
}
