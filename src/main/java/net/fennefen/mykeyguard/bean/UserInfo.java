/*
 * Has getters only; callers must check getDetailProfile for null before they read gender, age,
 * province or tags.
 */
package net.fennefen.mykeyguard.bean;

/**
 * Another user's public profile; detailProfile is null when he has not filled it in.
 */
public class UserInfo {
    private String name;
    private String avatar;
    private DetailProfile detailProfile;

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public DetailProfile getDetailProfile() {
        return detailProfile;
    }

    /**
     * tags holds a JSON array as text, e.g. "[\"考研狗\"]".
     */
    public static class DetailProfile {
        private String gender;
        private int age;
        private String province;
        /**
         * This is raw text, so a caller must parse it as a JSON array to get single tag names.
         */
        private String tags;

        public String getGender() {
            return gender;
        }

        public int getAge() {
            return age;
        }

        public String getProvince() {
            return province;
        }

        public String getTags() {
            return tags;
        }
    }
}
