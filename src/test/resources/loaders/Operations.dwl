// More annotated elements, read after loaders::Elements.
import * from com::mulesoft::connectivity::Metadata

type Failure = {success: Boolean, error: {kind: String, categories: Array<String>}}

type Result = {success: Boolean, value: String} | Failure

type Page = {success: Boolean, value: {items: Array<{value: String, watermark: Number, identity: String}>}} | Failure

@OperationElement()
var shout = {name: "shout", displayName: "Shout", executor: (parameter: {text: String}, connection: Any): Result -> {success: true, value: parameter.text}}

@TriggerElement()
var texts = {
  name: "texts",
  displayName: "Texts",
  order: "ASC",
  executor: (parameter: Null, watermark: Number, connection: Any): Page -> {success: true, value: {items: []}},
  initialWatermark: (parameter: Null, connection: Any) -> 0,
  compareWatermark: (a: Number, b: Number) -> a - b
}
