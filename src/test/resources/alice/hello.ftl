Hello ${name}: ${e.json(name)} ${e.res("/a.js")} ${e.joinPath(["/a", "b/"])} ${e.encode("x y")}
