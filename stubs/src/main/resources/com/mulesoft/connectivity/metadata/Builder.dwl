// Stand-in for the DataWeave API, which no registry serves: the connectivity metadata builder module.

// Describes a type as the map {type: "Object", name, fields: [...]}, {type: "Array", item}, {type: "Union", types} or
// {type: "String"} (likewise Number, Boolean, Null).
fun transform(type) = java!com::mulesoft::connectivity::metadata::BuilderNatives::transform(type)
