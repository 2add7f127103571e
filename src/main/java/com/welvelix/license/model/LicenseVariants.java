/*
 * Defines the license forms the app can hold, all sharing a purchase source and a status. Equality
 * is layered: the base class compares source and status, TimedLicense adds the start time, expiry
 * time and level, and each concrete class finally requires the other object to be of its own
 * class. Each concrete class reports its own LicenseType from getType.
 */
package com.welvelix.license.model;

public interface LicenseVariants {


    abstract class License {
        /**
         *
         * 获取VIP类型
         */
        public abstract LicenseType getType();



        // The source of this license.
        public PurchaseSource source;

        /**
         * Together with source, this is the only state the base equals compares; both are enums,
         * so == is enough.
         */
        public LicenseStatus status;



        /**
         * Equal when both objects are Licenses with the same source and status, including when
         * both are null; subclasses call this first and then narrow the check.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }

            if (obj == this) {
                return true;
            }

            if (!(obj instanceof License)) {
                return false;
            }

            License target = (License) obj;
            return target.source == source &&
                    target.status == status;
        }


    }

    final class FreeLicense extends License {

        public boolean active;

        @Override
        public final LicenseType getType() {
            return LicenseType.Free;
        }

        /**
         * Adds the active flag and demands a FreeLicense, so a LifetimeLicense with the same
         * source and status is not equal.
         */
        @Override
        public final boolean equals(Object obj) {
            if (!super.equals(obj)) {
                return false;
            }

            if (obj instanceof FreeLicense) {
                FreeLicense target = (FreeLicense) obj;
                return target.active == active;
            }

            return false;
        }
    }

    final class LifetimeLicense extends License {

        @Override
        public final LicenseType getType() {
            return LicenseType.ProLifetime;
        }

        @Override
        public final boolean equals(Object obj) {
            if (!super.equals(obj)) {
                return false;
            }

            if (obj instanceof LifetimeLicense) {

                return true;
            }

            return false;
        }
    }

    abstract class TimedLicense extends License {

        public long startTime;

        public long expireTime;

        public int level;

        /**
         * Times and level must match exactly; each subclass still has to check its own type, since
         * a SubsLicense and a TrialLicense with equal fields pass here.
         */
        @Override
        public boolean equals(Object obj) {
            if (!super.equals(obj)) {
                return false;
            }

            if (obj instanceof TimedLicense) {
                TimedLicense target = (TimedLicense) obj;
                return target.level == level &&
                        target.startTime == startTime &&
                        target.expireTime == expireTime;
            }

            return false;
        }
    }

    final class SubsLicense extends TimedLicense {

        @Override
        public final LicenseType getType() {
            return LicenseType.ProSubs;
        }

        @Override
        public final boolean equals(Object obj) {
            if (!super.equals(obj)) {
                return false;
            }

            if (obj instanceof SubsLicense) {
                return true;
            }

            return false;
        }
    }

    final class TrialLicense extends TimedLicense {

        @Override
        public final LicenseType getType() {
            return LicenseType.Trial;
        }

        @Override
        public final boolean equals(Object obj) {
            if (!super.equals(obj)) {
                return false;
            }

            return obj instanceof TrialLicense;
        }
    }

}
