{"charter": 1, "cargo": 0}
