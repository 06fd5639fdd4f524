package src.safeboxfree;

//D8$$SyntheticClass
public final class SecretItemsListActivity$$ExternalSyntheticApiModelOutline0 {}
