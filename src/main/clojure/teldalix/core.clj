(ns teldalix.core)

;; Prints the arguments on one line, separated by spaces.
(defn -main [& args]
  (apply println args))
