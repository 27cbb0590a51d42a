/*
 * Carries two lists of strings, newChallenge and newScholarship, in package-visible fields; each
 * setter stores the list reference it is given and each getter returns that same reference.
 */
package net.fennefen.mykeyguard.bean;

import java.util.List;

public class NewMarketBean {
    List<String> newChallenge;
    List<String> newScholarship;

    public List<String> getNewScholarship() {
        return newScholarship;
    }

    public void setNewScholarship(List<String> newScholarship) {
        this.newScholarship = newScholarship;
    }

    public List<String> getNewChallenge() {
        return newChallenge;
    }

    public void setNewChallenge(List<String> newChallenge) {
        this.newChallenge = newChallenge;
    }
}
