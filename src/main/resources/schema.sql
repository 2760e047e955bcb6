CREATE TABLE IF NOT EXISTS tiwin10 (
    invoice_no      VARCHAR(20) NOT NULL,
    invoice_code    VARCHAR(12),
    seller_tax_no   VARCHAR(20),
    amount_with_tax DECIMAL(16, 2)
);

CREATE TABLE IF NOT EXISTS tiwin11 (
    invoice_no      VARCHAR(20) NOT NULL,
    invoice_code    VARCHAR(12),
    cargo_name      VARCHAR(200),
    amount_with_tax DECIMAL(16, 2)
);
