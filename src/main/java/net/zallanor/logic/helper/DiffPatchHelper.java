package net.zallanor.logic.helper;

import java.util.LinkedList;
import java.util.List;

import net.zallanor.base.net.json.JsonHelper;
import net.zallanor.data.model.PatchEntity;
import net.zallanor.utils.diff_match_patch;

public class DiffPatchHelper {
    /**
     * Expects the boolean[] of per-patch results from patch_apply; any other type throws
     * ClassCastException. An empty array counts as success.
     */
    public static boolean isPatchSuccess(Object result) {
        boolean[] booleans = (boolean[]) result;
        for (boolean b : booleans) {
            if (!b) {
                return false;
            }
        }
        return true;
    }

    /**
     * Any parse or mapping error is swallowed, so malformed JSON yields an empty list, or only the
     * patches built before the failing entry.
     */
    public static LinkedList<diff_match_patch.Patch> getRealPatches(String patchesJson) {
        LinkedList<diff_match_patch.Patch> patches = new LinkedList<>();
        try {
            List<PatchEntity> originalPatches = JsonHelper.toJavaList(patchesJson, PatchEntity.class);
            for (PatchEntity patchEntity : originalPatches) {
                diff_match_patch.Patch p = new diff_match_patch.Patch();
                p.start1 = patchEntity.getStart1();
                p.start2 = patchEntity.getStart2();
                p.length1 = patchEntity.getLength1();
                p.length2 = patchEntity.getLength2();

                LinkedList<diff_match_patch.Diff> diffs = new LinkedList<>();
                for (PatchEntity.DiffBean diffBean : patchEntity.getDiffs()) {
                    diff_match_patch.Diff diff = new diff_match_patch.Diff(getOperation(diffBean.getOperation()), diffBean.getText());
                    diffs.add(diff);
                }

                p.diffs = diffs;
                patches.add(p);
            }

        } catch (Exception ignored) {
        }
        return patches;
    }

    /**
     * Any value other than "DELETE" or "INSERT" becomes EQUAL. A null value throws
     * NullPointerException from the switch.
     */
    public static diff_match_patch.Operation getOperation(String operation) {
        switch (operation) {
            case "DELETE":
                return diff_match_patch.Operation.DELETE;
            case "INSERT":
                return diff_match_patch.Operation.INSERT;
            default:
                return diff_match_patch.Operation.EQUAL;
        }
    }
}
