package live.ui;

/**
 * Base of the IM helpers (ImLoginManager); they hold their own state.
 */
public class BaseImHelper {
}
