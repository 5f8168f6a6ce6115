/*
 * Converts a JSON patch list into diff-match-patch Patch objects and checks the per-hunk result
 * flags that patch_apply returns. getRealPatches copies each entry's offsets and lengths and maps
 * each diff's operation name through getOperation. isPatchSuccess is then given the boolean[] half
 * of patch_apply's result.
 */
package net.zallanor.logic.helper;

import java.util.LinkedList;
import java.util.List;

import net.zallanor.base.net.json.JsonHelper;
import net.zallanor.data.model.PatchEntity;
import com.sksamuel.diffpatch.DiffMatchPatch;

public class DiffPatchHelper {
    /**
     * Expects the boolean[] from index 1 of patch_apply's result and is true only when every hunk
     * applied, so an empty array (no patches) also counts as success.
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

    public static LinkedList<DiffMatchPatch.Patch> getRealPatches(String patchesJson) {
        LinkedList<DiffMatchPatch.Patch> patches = new LinkedList<>();
        // Any exception, from parsing or from a bad entry, is swallowed, so the caller gets the
        // patches built before the failure, possibly an empty list.
        try {
            List<PatchEntity> originalPatches = JsonHelper.toJavaList(patchesJson, PatchEntity.class);
            for (PatchEntity patchEntity : originalPatches) {
                DiffMatchPatch.Patch p = new DiffMatchPatch.Patch();
                p.start1 = patchEntity.getStart1();
                p.start2 = patchEntity.getStart2();
                p.length1 = patchEntity.getLength1();
                p.length2 = patchEntity.getLength2();

                LinkedList<DiffMatchPatch.Diff> diffs = new LinkedList<>();
                for (PatchEntity.DiffBean diffBean : patchEntity.getDiffs()) {
                    DiffMatchPatch.Diff diff = new DiffMatchPatch.Diff(getOperation(diffBean.getOperation()), diffBean.getText());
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
     * Only the exact uppercase names "DELETE" and "INSERT" are recognised; any other text, such as
     * "delete", becomes EQUAL, and a null name makes the switch throw NullPointerException.
     */
    public static DiffMatchPatch.Operation getOperation(String operation) {
        switch (operation) {
            case "DELETE":
                return DiffMatchPatch.Operation.DELETE;
            case "INSERT":
                return DiffMatchPatch.Operation.INSERT;
            default:
                return DiffMatchPatch.Operation.EQUAL;
        }
    }
}
