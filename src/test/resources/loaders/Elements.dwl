// Annotated elements read by CanonicalConnectivityModelLoaderImplTest, with loaders::Operations.
import * from com::mulesoft::connectivity::Metadata

type Result = {success: Boolean, value: String} | {success: Boolean, error: {kind: String, categories: Array<String>}}

@ConnectionElement()
var basic = {connect: (info: {user: String}) -> info}

@TestConnectionElement()
var ping = {validate: (connection: Any) -> {isValid: true}}

@OperationElement()
var echo = {name: "echo", displayName: "Echo", executor: (parameter: {text: String}, connection: Any): Result -> {success: true, value: parameter.text}}

var connections = {
  @ConnectionElement()
  open: {connect: (info: Any) -> info}
}
