${Request._m_token}|${Request._m_safekey}|${Request._m_safekey_val}|${ajax._m_token}
