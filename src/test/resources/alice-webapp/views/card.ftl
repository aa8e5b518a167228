Card ${name}
