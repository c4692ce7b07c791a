// Stand-in for the DataWeave API, which no registry serves: the connectivity runtime module. Each function runs the
// connector element's own function; executors answer {success: true, value} or {success: false, error}.

fun executeOperation(operation, parameters, connection) = operation.executor(parameters, connection)

fun executePaginatedOperationNextPage(operation, parameters, connection) = operation.nextPage(parameters, connection)

fun executeValueProvider(valueProvider, parameters, connection) = valueProvider.executor(parameters, connection)

fun executePaginatedValueProvider(valueProvider, parameters, connection) = valueProvider.executor(parameters, connection)

fun executePaginatedValueProviderNextPage(valueProvider, parameters, connection) =
  valueProvider.nextPage(parameters, connection)

fun executeMetadataProvider(metadataProvider, parameters, connection) =
  metadataProvider.executor(parameters, connection)

fun getInitialWatermark(trigger, parameters, connection) = trigger.initialWatermark(parameters, connection)

fun executeTriggerCompareWatermark(trigger, watermark, otherWatermark) =
  trigger.compareWatermark(watermark, otherWatermark)

// The first page of a poll from a watermark.
fun executeTrigger(trigger, watermark, parameters, connection) =
  withNextPoll(trigger, trigger.executor(parameters, watermark, connection), watermark, watermark)

// A next page of the poll that started from latestWatermark; greatestWatermark is the greatest seen on former pages.
fun executeTriggerNextPage(trigger, latestWatermark, greatestWatermark, args, connection) =
  withNextPoll(trigger, trigger.nextPage(args, connection), latestWatermark, greatestWatermark)

// Adds to a successful trigger page {items, nextPage?} the watermarks of the next poll: the greatest of the items' and
// the one given, and the one the poll started from.
fun withNextPoll(trigger, response, latestWatermark, greatestWatermark) =
  if (response.success) {
    success: true,
    value: {
      items: response.value.items,
      nextPage: response.value.nextPage,
      nextPoll: {
        greatestWatermark: greatest(trigger, response.value.items, 0, greatestWatermark),
        latestWatermark: latestWatermark
      }
    }
  } else response

fun greatest(trigger, items, index, watermark) =
  if (index >= sizeOf(items)) watermark
  else greatest(trigger, items, index + 1,
    if (trigger.compareWatermark(items[index].watermark, watermark) > 0) items[index].watermark else watermark)

fun serializeObject(value) = java!com::mulesoft::connectivity::RuntimeNatives::serializeObject(value)

fun deserializeObject(text) = java!com::mulesoft::connectivity::RuntimeNatives::deserializeObject(text)

// Turns the trigger state of a successful trigger page (watermarks and next page) into text.
fun serializeTriggerResponseIfSuccess(response) =
  if (response.success) {
    success: true,
    value: {
      items: serializeItems(response.value.items, 0),
      nextPage: if (response.value.nextPage == null) null else serializeObject(response.value.nextPage),
      nextPoll: {
        greatestWatermark: serializeObject(response.value.nextPoll.greatestWatermark),
        latestWatermark: serializeObject(response.value.nextPoll.latestWatermark)
      }
    }
  } else response

fun serializeItems(items, index) =
  if (index >= sizeOf(items)) []
  else [{value: items[index].value, watermark: serializeObject(items[index].watermark), identity: items[index].identity}]
    ++ serializeItems(items, index + 1)
