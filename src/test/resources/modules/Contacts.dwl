// A module for ImportedModuleTest: an annotated type, a typed var and a function.
@Metadata(key = "label")
annotation Label(value: String)

type Contact = {
  name: @Label(value = "Full name") String,
  age?: Number
}

var defaultContact: Contact = {name: "Ann", age: 41}

fun greet(contact: Contact): String = "Hello " ++ contact.name
