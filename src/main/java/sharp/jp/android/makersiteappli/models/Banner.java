/*
 * Pairs an integer kind with one TopItem of rotating items, and lets callers filter a banner list
 * by kind. Equality and hashing both use kind and rotates, so banners can serve as keys or set
 * members. extractBannerByKind walks the list in order and collects the rotates of each banner
 * whose kind matches.
 */
package sharp.jp.android.makersiteappli.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner entity with its kind and rotating items.
 */
public class Banner {

    /**
     * Kind values named here; the constructor takes any int without checking it against these.
     */
    public static final int KIND_SHARP_I_CLUB = 4;
    public static final int KIND_CAMPAIGN = 5;

    private int kind;
    private TopItem<Item> rotates;

    public Banner(int kind, TopItem<Item> rotates) {
        this.kind = kind;
        this.rotates = rotates;
    }

    public int getKind() {
        return kind;
    }

    public TopItem<Item> getRotates() {
        return rotates;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Banner)) {
            return false;
        }

        final Banner that = (Banner) o;
        if (this.kind != that.getKind()) {
            return false;
        }

        // A null rotates equals only another null rotates; otherwise the comparison is delegated
        // to TopItem.equals.
        if (rotates != null) {
            if (!rotates.equals(that.getRotates())) {
                return false;
            }
        } else {
            if (that.getRotates() != null) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the usual 17/31 mix; for example, kind 4 with null rotates gives (17*31+4)*31 =
        // 16461.
        int code = 17;
        code = code * 31 + this.kind;
        code = code * 31 + (rotates != null ? rotates.hashCode() : 0);

        return code;
    }

    /**
     * Always returns a new list, which is empty when banners is null or nothing matches; rotates
     * from several matching banners are all kept, even if they are equal.
     */
    public static List<TopItem<Item>> extractBannerByKind(
            List<Banner> banners, int kind) {
        final List<TopItem<Item>> rotates = new ArrayList<TopItem<Item>>();
        if (banners == null) {
            return rotates;
        }

        for (Banner banner : banners) {
            if (banner.getKind() == kind) {
                rotates.add(banner.getRotates());
            }
        }

        return rotates;
    }
}
