package com.welvelix.license.model;

public interface LicenseModel {

    final class ItemCodes {

        protected ItemCodes() {
        }

        public static final int ONE = 1;
        public static final int TWO = 2;
        /**
         * Lists every defined item code. ONE and TWO are the only codes declared here.
         */
        private static final int[] VALUES = new int[] {
            ONE, TWO
        };

    }

    /**
     * Subclasses choose the code. The weight field starts at 0.0, and name may be null.
     */
    abstract class CodedItem {

        public double weight;

        public String name;

        public CodedItem(String name) {
            this.name = name;
        }

        public abstract int getCode();
    }

    final class ConstantCodedItem extends CodedItem {

        public ConstantCodedItem(String name) {
            super(name);
        }

        @Override
        public final int getCode() {
            // Always reports ONE, whatever name or weight holds.
            return ItemCodes.ONE;
        }
    }

}
