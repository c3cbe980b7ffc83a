package app.core.util.asset;

/** Stand-in for the maker's asset helper under another name: see lib.common.core.assets.AssetUtils. */
public class AssetUtils extends lib.common.core.assets.AssetUtils {
}
