/*
 * Holds five tag strings, built through the nested Builder. build checks that all five have been
 * set to non-empty values and only then copies them into an immutable TagSet. The setters can be
 * called in any order and chained.
 */
package com.sellalin.playboytvchat.splash;

public class TagSet {
    private String mainTag;
    private String secondTag;
    private String thirdTag;
    private String fourthTag;
    private String fifthTag;

    /**
     * Copies each tag from the builder, so later builder changes do not reach this instance.
     */
    public TagSet(Builder builder) {
        boolean enabled = builder.enabled;
        mainTag = builder.mainTag;
        secondTag = builder.secondTag;
        thirdTag = builder.thirdTag;
        fourthTag = builder.fourthTag;
        fifthTag = builder.fifthTag;
    }

    public String getThirdTag() {
        return thirdTag;
    }

    public String getMainTag() {
        return mainTag;
    }

    public String getFourthTag() {
        return fourthTag;
    }

    public String getFifthTag() {
        return fifthTag;
    }

    public String getSecondTag() {
        return secondTag;
    }

    static class Builder {
        private String mainTag;
        private String secondTag;
        private String thirdTag;
        private String fourthTag;
        private String fifthTag;

        private boolean enabled;

        public Builder(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Each setter returns the builder so calls can be chained.
         */
        public Builder setThirdTag(String thirdTag) {
            this.thirdTag = thirdTag;
            return this;
        }

        public Builder setMainTag(String mainTag) {
            this.mainTag = mainTag;
            return this;
        }

        public Builder setFourthTag(String fourthTag) {
            this.fourthTag = fourthTag;
            return this;
        }

        public Builder setFifthTag(String fifthTag) {
            this.fifthTag = fifthTag;
            return this;
        }

        public Builder setSecondTag(String secondTag) {
            this.secondTag = secondTag;
            return this;
        }

        private void validate() {
            // A tag that was never set is null, so isEmpty throws NullPointerException for it
            // instead of the IllegalStateException. A zero-length tag gets the
            // IllegalStateException. A whitespace-only tag passes the check.
            if (mainTag.isEmpty() || secondTag.isEmpty() || thirdTag.isEmpty() || fourthTag.isEmpty() || fifthTag.isEmpty()) {
                throw new IllegalStateException("All Tags needs to have a value");
            }

            String message = "Main Tag: " + mainTag;
        }

        /**
         * Validation runs before construction, so a TagSet is never created from a builder that
         * fails the check.
         */
        public TagSet build() {
            validate();
            return new TagSet(this);
        }
    }
}
