package lib.common.app.assets;

/** Stand-in for the maker's asset helper under another name: see lib.common.core.assets.AssetUtils. */
public class AssetConfig extends lib.common.core.assets.AssetUtils {
}
