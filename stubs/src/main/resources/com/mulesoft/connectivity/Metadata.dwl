// Stand-in for the DataWeave API, which no registry serves: the connectivity library's element and provider annotations.
annotation ConnectionElement()

annotation TestConnectionElement()

annotation OperationElement()

annotation TriggerElement()

@Metadata(key = "valueProvider")
annotation ValueProvider(value: Object)

@Metadata(key = "metadataProvider")
annotation MetadataProvider(value: Object)
